package com.galravik.kiosk

/**
 * Source/origin of the media file
 */
enum class MediaSource {
    /**
     * INTERNAL is set only by getMediaFiles. The other values come from determineSource.
     */
    INTERNAL,   // App's internal storage
    SDCARD,     // External SD card
    USB,        // USB storage
    EXTERNAL    // Other external storage
}
