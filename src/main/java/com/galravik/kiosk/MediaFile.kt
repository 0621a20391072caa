/*
 * Holds one media item's name, location, type, source and byte size, plus a derived size label.
 */
package com.galravik.kiosk

import android.net.Uri

data class MediaFile(
    val name: String,
    val path: String,
    val uri: Uri,
    val type: MediaType,
    val size: Long,
    val source: MediaSource = MediaSource.INTERNAL
) {
    val sizeFormatted: String
        get() = when {
            // Divisions truncate, so 1536 gives "1 KB".
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> "${size / 1024} KB"
            else -> "${size / (1024 * 1024)} MB"
        }
}
