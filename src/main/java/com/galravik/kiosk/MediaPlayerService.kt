package com.galravik.kiosk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.storage.StorageManager
import android.util.Log
import java.io.File
import java.io.InputStream

/**
 * Service for managing local media files on the device.
 * Media is stored in the app's private files directory.
 * Supports both internal app storage and external SD card/USB scanning.
 */
class MediaPlayerService(private val context: Context) {

    companion object {
        private const val TAG = "MediaPlayerService"
        const val MEDIA_DIR = "media"

        // Supported formats
        val IMAGE_EXTENSIONS = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
        /**
         * Entries must stay lowercase, because extensions are lowercased before they are looked up
         * in both lists.
         */
        val VIDEO_EXTENSIONS = listOf("mp4", "webm", "3gp", "mkv", "avi", "mov")
    }

    /**
     * Created on first access; every method below touches this directory through mediaDir, so the
     * folder exists before any listing or write.
     */
    private val mediaDir: File by lazy {
        File(context.filesDir, MEDIA_DIR).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * Get the media directory path
     */
    val mediaDirPath: String
        get() = mediaDir.absolutePath

    /**
     * Get all media files from local storage only
     */
    fun getMediaFiles(): List<MediaFile> {
        // Scans only the top level of the media directory; subfolders and names without a listed
        // extension are skipped.
        return mediaDir.listFiles()
            ?.filter { it.isFile && isMediaFile(it.name) }
            ?.map { file ->
                MediaFile(
                    name = file.name,
                    path = file.absolutePath,
                    uri = Uri.fromFile(file),
                    type = getMediaType(file.name),
                    size = file.length(),
                    source = MediaSource.INTERNAL
                )
            }
            ?.sortedBy { it.name.lowercase() }
            ?: emptyList()
    }

    /**
     * Get all media files including external storage (SD card, USB)
     * @param includeExternal Whether to scan external storage paths
     * @return List of all available media files
     */
    fun getAllMediaFiles(includeExternal: Boolean = true): List<MediaFile> {
        val allMedia = mutableListOf<MediaFile>()

        // Add internal media
        allMedia.addAll(getMediaFiles())

        // Add external media if enabled
        if (includeExternal) {
            allMedia.addAll(getExternalMediaFiles())
        }

        // Sort by name
        return allMedia.sortedBy { it.name.lowercase() }
    }

    /**
     * Get shuffled list of all media files (internal + external)
     */
    fun getShuffledMediaFiles(includeExternal: Boolean = true): List<MediaFile> {
        // A fresh copy is shuffled on each call, so two calls give different orders.
        return getAllMediaFiles(includeExternal).toMutableList().apply { shuffle() }
    }

    /**
     * Scan common external storage paths for media files.
     * Checks paths under /storage/ and /mnt/, including USB mount points.
     */
    fun getExternalMediaFiles(): List<MediaFile> {
        val externalMedia = mutableListOf<MediaFile>()
        val externalPaths = getExternalStoragePaths()

        externalPaths.forEach { path ->
            val dir = File(path)
            // Each volume's root is scanned, plus the named folders directly under it. No folder
            // is scanned recursively, so files deeper than one level are not found.
            if (dir.exists() && dir.canRead()) {
                // Scan common media folders in external storage
                val mediaFolders = listOf(
                    dir,
                    File(dir, "DCIM"),
                    File(dir, "Pictures"),
                    File(dir, "Videos"),
                    File(dir, "Media"),
                    File(dir, "Slideshow"),
                    File(dir, "ZAMU"),
                    File(dir, "Kiosk")
                )

                mediaFolders.forEach { folder ->
                    if (folder.exists() && folder.canRead()) {
                        // The source comes from the volume path, not the folder, so every file on
                        // one volume gets the same source.
                        scanFolderForMedia(folder, externalMedia, determineSource(path))
                    }
                }
            }
        }

        Log.i(TAG, "Found ${externalMedia.size} external media files")
        return externalMedia
    }

    /**
     * Get all external storage paths (SD card, USB, etc.)
     */
    private fun getExternalStoragePaths(): List<String> {
        val paths = mutableListOf<String>()

        // If anything outside the per-volume try throws, the paths gathered so far are still
        // returned.
        try {
            // Method 1: Use StorageManager
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumes = storageManager.storageVolumes

            for (volume in storageVolumes) {
                // Each volume has its own try, so one unreadable volume does not stop the others.
                try {
                    // Get the path using reflection
                    val getPathMethod = volume.javaClass.getMethod("getPath")
                    val path = getPathMethod.invoke(volume) as? String

                    // Paths containing "emulated" are left out here and in the /storage scan
                    // below.
                    if (path != null && !path.contains("emulated")) {
                        paths.add(path)
                        Log.d(TAG, "Found storage volume: $path")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error getting volume path", e)
                }
            }

            // Method 2: Check common mount points
            val commonPaths = listOf(
                // SD card paths
                "/storage/sdcard1",
                "/storage/extSdCard",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                // USB paths
                "/mnt/usb_storage",
                "/mnt/usbdisk",
                "/mnt/usb",
                "/storage/usb0",
                "/storage/usb1",
                "/storage/usbdisk"
            )

            commonPaths.forEach { path ->
                val dir = File(path)
                // Duplicates are checked by exact string only, so one volume reached under two
                // different paths is scanned twice and its files are listed twice.
                if (dir.exists() && dir.canRead() && !paths.contains(path)) {
                    paths.add(path)
                    Log.d(TAG, "Found common mount: $path")
                }
            }

            // Method 3: Scan /storage/ directory for mounted volumes
            val storageDir = File("/storage")
            storageDir.listFiles()?.forEach { file ->
                if (file.isDirectory &&
                    file.canRead() &&
                    !file.name.contains("emulated") &&
                    !file.name.contains("self") &&
                    file.absolutePath !in paths) {
                    paths.add(file.absolutePath)
                    Log.d(TAG, "Found storage dir: ${file.absolutePath}")
                }
            }

            // Method 4: Check /mnt for USB drives
            val mntDir = File("/mnt")
            mntDir.listFiles()?.forEach { file ->
                if (file.isDirectory &&
                    file.canRead() &&
                    (file.name.contains("usb") || file.name.contains("media")) &&
                    file.absolutePath !in paths) {
                    paths.add(file.absolutePath)
                    Log.d(TAG, "Found mnt dir: ${file.absolutePath}")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error getting external storage paths", e)
        }

        return paths
    }

    /**
     * Determine the source type based on path
     */
    private fun determineSource(path: String): MediaSource {
        // Order matters: "usb" is checked first, so "/storage/usbdisk" is USB.
        // "/mnt/media_rw/sdcard1" is SDCARD, and a path matching neither rule is EXTERNAL.
        return when {
            path.contains("usb", ignoreCase = true) -> MediaSource.USB
            path.contains("sdcard1", ignoreCase = true) ||
            path.contains("extSd", ignoreCase = true) ||
            path.contains("external_sd", ignoreCase = true) -> MediaSource.SDCARD
            else -> MediaSource.EXTERNAL
        }
    }

    /**
     * Scan a folder (not its subfolders) for media files
     */
    private fun scanFolderForMedia(folder: File, list: MutableList<MediaFile>, source: MediaSource) {
        try {
            folder.listFiles()
                ?.filter { it.isFile && isMediaFile(it.name) }
                ?.forEach { file ->
                    list.add(MediaFile(
                        name = file.name,
                        path = file.absolutePath,
                        uri = Uri.fromFile(file),
                        type = getMediaType(file.name),
                        size = file.length(),
                        source = source
                    ))
                }
        } catch (e: Exception) {
            Log.w(TAG, "Error scanning folder: ${folder.absolutePath}", e)
        }
    }

    /**
     * Check if external media is available
     */
    fun hasExternalMedia(): Boolean {
        return getExternalMediaFiles().isNotEmpty()
    }

    /**
     * Get count of all media files (internal + optionally external)
     */
    fun getMediaCount(includeExternal: Boolean = false): Int {
        return if (includeExternal) {
            getAllMediaFiles(true).size
        } else {
            // This branch does not sort or filter out directories; it only counts names with a
            // media extension.
            mediaDir.listFiles()?.count { isMediaFile(it.name) } ?: 0
        }
    }

    /**
     * Get a specific media file by name
     */
    fun getMediaFile(fileName: String): File? {
        val file = File(mediaDir, fileName)
        // File equality compares paths, so a name holding a separator, such as "a/b.jpg", has a
        // different parent and returns null.
        return if (file.exists() && file.parentFile == mediaDir) file else null
    }

    /**
     * Save media data to local storage
     */
    fun saveMedia(fileName: String, data: ByteArray): Boolean {
        return try {
            val sanitizedName = sanitizeFileName(fileName)
            val file = File(mediaDir, sanitizedName)
            // An existing file with the same sanitized name is overwritten.
            file.outputStream().use { fos ->
                fos.write(data)
            }
            Log.i(TAG, "Saved media: $sanitizedName (${data.size} bytes)")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error saving media: $fileName", e)
            false
        }
    }

    /**
     * Save media from an InputStream
     */
    fun saveMedia(fileName: String, inputStream: InputStream): Boolean {
        return try {
            val sanitizedName = sanitizeFileName(fileName)
            val file = File(mediaDir, sanitizedName)
            // The caller still owns inputStream; only the output stream is closed here.
            file.outputStream().use { fos ->
                inputStream.copyTo(fos)
            }
            Log.i(TAG, "Saved media: $sanitizedName")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error saving media: $fileName", e)
            false
        }
    }

    /**
     * Delete a media file
     */
    fun deleteMedia(fileName: String): Boolean {
        return try {
            val file = File(mediaDir, fileName)
            // Security check: ensure file is in media directory
            if (file.exists() && file.parentFile == mediaDir) {
                val deleted = file.delete()
                if (deleted) {
                    Log.i(TAG, "Deleted media: $fileName")
                }
                deleted
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting media: $fileName", e)
            false
        }
    }

    /**
     * Delete all media files
     */
    fun deleteAllMedia(): Int {
        var count = 0
        // Every entry is deleted, not only names with a media extension. A non-empty subdirectory
        // fails to delete and is not counted.
        mediaDir.listFiles()?.forEach { file ->
            if (file.delete()) {
                count++
            }
        }
        Log.i(TAG, "Deleted $count media files")
        return count
    }

    /**
     * Get total size of all media files in bytes
     */
    fun getTotalMediaSize(): Long {
        return mediaDir.listFiles()?.sumOf { it.length() } ?: 0L
    }

    /**
     * Create a thumbnail for an image file
     */
    fun getThumbnail(fileName: String, maxSize: Int = 200): Bitmap? {
        return try {
            val file = File(mediaDir, fileName)
            if (!file.exists() || !isImageFile(fileName)) return null

            // Use options to calculate sample size
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, only the dimensions are read into options, and no
            // pixels are allocated.
            BitmapFactory.decodeFile(file.absolutePath, options)

            // Calculate sample size
            val scaleFactor = maxOf(options.outWidth, options.outHeight) / maxSize
            options.apply {
                inJustDecodeBounds = false
                // An image smaller than maxSize gives 0, and failed bounds give a negative value;
                // both are raised to 1. A maxSize of 0 throws, which is caught and returns null.
                inSampleSize = maxOf(1, scaleFactor)
            }

            BitmapFactory.decodeFile(file.absolutePath, options)
        } catch (e: Exception) {
            Log.e(TAG, "Error creating thumbnail: $fileName", e)
            null
        }
    }

    // Helper functions

    private fun sanitizeFileName(fileName: String): String {
        // Remove path traversal attempts and dangerous characters
        return fileName
            .replace("..", "")
            .replace("/", "")
            .replace("\\", "")
            .replace("\u0000", "") // null byte
            .take(255) // Limit length
    }

    private fun getMediaType(fileName: String): MediaType {
        return when {
            isImageFile(fileName) -> MediaType.IMAGE
            isVideoFile(fileName) -> MediaType.VIDEO
            else -> MediaType.UNKNOWN
        }
    }

    fun isMediaFile(fileName: String): Boolean {
        // Uses the text after the last dot, so "photo.JPG" gives "jpg" and "a.tar.mp4" gives
        // "mp4". A name with no dot has no extension and is rejected.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return ext in IMAGE_EXTENSIONS || ext in VIDEO_EXTENSIONS
    }

    fun isImageFile(fileName: String): Boolean {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return ext in IMAGE_EXTENSIONS
    }

    fun isVideoFile(fileName: String): Boolean {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return ext in VIDEO_EXTENSIONS
    }
}
