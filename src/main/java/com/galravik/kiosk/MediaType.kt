/*
 * Names the kinds a media file can be: image, video or unknown.
 */
package com.galravik.kiosk

enum class MediaType {
    /**
     * UNKNOWN is for names whose extension is in neither supported list.
     */
    IMAGE, VIDEO, UNKNOWN
}
