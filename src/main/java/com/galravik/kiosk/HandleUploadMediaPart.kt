package com.galravik.kiosk

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Reads an uploaded media part into memory and saves it through the media service,
 * counting each file that was saved.
 */
suspend fun WebServerService.handleUploadMediaPart(saved: Ref.IntRef, part: PartData) {
    if (part is PartData.FileItem) {
        // Keep only the last path segment so the media stays inside the media directory
        val fileName = part.originalFileName
            ?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "media_${System.currentTimeMillis()}"
        android.util.Log.d("WebServerService", "Receiving media file: $fileName")

        try {
            val bytes = part.streamProvider().readBytes()

            android.util.Log.d("WebServerService", "Read ${bytes.size} bytes for $fileName")

            val success = mediaService.saveMedia(fileName, bytes)

            if (success) {
                saved.element++
                android.util.Log.i("WebServerService", "Saved media: $fileName")
            }
        } catch (e: Exception) {
            android.util.Log.e("WebServerService", "Error saving file $fileName", e)
        }
    }
    part.dispose()
}
