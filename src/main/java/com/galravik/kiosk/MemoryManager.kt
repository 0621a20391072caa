package com.galravik.kiosk

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Memory Manager
 * 
 * Monitors memory usage and performs cleanup when needed.
 * 
 * Key features:
 * - Memory status monitoring (1-minute intervals)
 * - WebView cache management
 * - Image cache trimming
 * - Garbage collection requests
 */
class MemoryManager(
    private val context: Context,
    private val scope: CoroutineScope
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "MemoryManager"
        
        // Memory thresholds
        /** If available memory below this %, consider it "low" */
        private const val LOW_MEMORY_THRESHOLD_PERCENT = 15
        
        /** If available memory below this %, perform aggressive cleanup */
        private const val CRITICAL_MEMORY_THRESHOLD_PERCENT = 8
        
        /** Check interval - 60 seconds */
        private const val CHECK_INTERVAL_MS = 60_000L
        
        /** Maximum WebView cache size in MB */
        private const val MAX_WEBVIEW_CACHE_SIZE_MB = 100
        
        /** Maximum Coil image cache size in MB */
        private const val MAX_COIL_CACHE_SIZE_MB = 50
        
        /** Minimum time between GC requests */
        private const val GC_COOLDOWN_MS = 30_000L
    }
    
    // System services
    private val activityManager: ActivityManager by lazy {
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
    
    // State
    private var isActive = false
    private var monitorJob: Job? = null
    private var lastGcTime = 0L
    
    // Listener for memory events
    private var listener: MemoryListener? = null
    
    /**
     * Listener interface for memory events
     */
    interface MemoryListener {
        fun onLowMemory(availablePercent: Int)
        fun onCriticalMemory(availablePercent: Int)
    }
    
    /**
     * Memory status data class
     */
    data class MemoryStatus(
        val totalBytes: Long,
        val availableBytes: Long,
        val usedBytes: Long,
        val availablePercent: Int,
        val isLowMemory: Boolean,
        val threshold: Long
    ) {
        /**
         * Integer division truncates: 1,572,864 bytes reports as 1 MB.
         */
        val totalMB: Long get() = totalBytes / 1024 / 1024
        val availableMB: Long get() = availableBytes / 1024 / 1024
        val usedMB: Long get() = usedBytes / 1024 / 1024
        val thresholdMB: Long get() = threshold / 1024 / 1024
    }
    
    // ── Lifecycle ────────────────────────────────────────────────
    
    override fun onStart(owner: LifecycleOwner) {
        Log.d(TAG, "onStart - starting memory monitoring")
        start()
    }
    
    override fun onStop(owner: LifecycleOwner) {
        Log.d(TAG, "onStop - pausing memory monitoring")
        stop()
    }
    
    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(TAG, "onDestroy - cleaning up")
        stop()
        // Dropping the listener here means no callback can reach an owner that has been destroyed.
        listener = null
    }
    
    // ── Public API ───────────────────────────────────────────────
    
    /**
     * Set memory event listener
     */
    fun setMemoryListener(listener: MemoryListener) {
        this.listener = listener
    }
    
    /**
     * Start memory monitoring (called on app foreground)
     */
    fun start() {
        // Repeated start() calls do not launch a second loop.
        if (isActive) return
        isActive = true
        Log.i(TAG, "Starting memory monitoring (interval: ${CHECK_INTERVAL_MS / 1000}s)")
        
        // File walking and deletion run on the IO dispatcher, so listener callbacks from this loop
        // arrive on a background thread, not the main thread.
        monitorJob = scope.launch(Dispatchers.IO) {
            // Loops while this coroutine is active
            while (isActive) {
                checkMemory()
                // The first check runs at once on start; later checks run every 60 s after the
                // previous check finishes, so a slow cleanup pushes the next one back.
                delay(CHECK_INTERVAL_MS)
            }
        }
    }
    
    /**
     * Stop memory monitoring (called on app background)
     */
    fun stop() {
        // This also works when monitoring was never started, because monitorJob is then null.
        isActive = false
        monitorJob?.cancel()
        monitorJob = null
        Log.i(TAG, "Memory monitoring stopped")
    }
    
    /**
     * Check current memory status
     * Called manually or as part of monitoring loop
     */
    fun checkMemory(): MemoryStatus {
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        
        val total = memInfo.totalMem
        val available = memInfo.availMem
        val used = total - available
        // Truncates toward zero: 300 MB free of 4000 MB is 7.5%, stored as 7, which is below 8 and
        // so counts as critical.
        val availablePercent = ((available.toDouble() / total) * 100).toInt()
        
        val status = MemoryStatus(
            totalBytes = total,
            availableBytes = available,
            usedBytes = used,
            availablePercent = availablePercent,
            isLowMemory = memInfo.lowMemory,
            threshold = memInfo.threshold
        )
        
        Log.d(TAG, "Memory: ${status.availableMB}MB free (${availablePercent}%), " +
                "used: ${status.usedMB}MB, low=${memInfo.lowMemory}")
        
        // Trigger appropriate action based on memory level
        when {
            // Critical is tested first, so a critical reading runs only the aggressive cleanup and
            // calls onCriticalMemory but never onLowMemory.
            availablePercent < CRITICAL_MEMORY_THRESHOLD_PERCENT -> {
                Log.w(TAG, "CRITICAL memory: ${availablePercent}% available!")
                listener?.onCriticalMemory(availablePercent)
                // Unlike normal cleanup, this deletes every cookie and all web storage, so web
                // sessions are lost.
                performAggressiveCleanup()  // Deep cleanup for critical situations
            }
            // The system lowMemory flag alone also triggers normal cleanup, even when more than
            // 15% is free.
            availablePercent < LOW_MEMORY_THRESHOLD_PERCENT || memInfo.lowMemory -> {
                Log.w(TAG, "LOW memory: ${availablePercent}% available")
                listener?.onLowMemory(availablePercent)
                performCleanup()  // Normal cleanup
            }
        }
        
        return status
    }
    
    /**
     * Get current memory status without triggering actions
     */
    fun getMemoryStatus(): MemoryStatus {
        // Same calculation as checkMemory, but it calls no listener and runs no cleanup.
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        
        val total = memInfo.totalMem
        val available = memInfo.availMem
        val used = total - available
        val availablePercent = ((available.toDouble() / total) * 100).toInt()
        
        return MemoryStatus(
            totalBytes = total,
            availableBytes = available,
            usedBytes = used,
            availablePercent = availablePercent,
            isLowMemory = memInfo.lowMemory,
            threshold = memInfo.threshold
        )
    }
    
    /**
     * Perform normal memory cleanup
     * - Clear WebView cache (but not WebStorage)
     * - Trim image cache
     * - Request GC
     */
    fun performCleanup() {
        Log.i(TAG, "Performing memory cleanup...")
        
        requestGarbageCollection()
        clearWebViewCache()
        trimImageCache()
        
        Log.i(TAG, "Cleanup completed")
    }
    
    /**
     * Perform AGGRESSIVE cleanup for critical memory situations
     * - Clear ALL caches (cache directory)
     * - Clear WebView data
     * - Force aggressive GC
     */
    fun performAggressiveCleanup() {
        Log.w(TAG, "Performing AGGRESSIVE memory cleanup!")
        
        // clearAllCaches wipes the whole cache directory, including the WebView and image_cache
        // folders that normal cleanup only trims.
        forceGarbageCollection()
        clearAllCaches()
        clearWebViewData()
        trimApplicationMemory()
        
        Log.w(TAG, "Aggressive cleanup completed")
    }
    
    /**
     * Get cache sizes for debugging
     */
    fun getCacheSizes(): Map<String, Long> {
        val cacheDir = context.cacheDir
        return mapOf(
            "total" to getFolderSize(cacheDir),
            "webview" to getFolderSize(File(context.cacheDir, "WebView")),
            "imageCache" to getFolderSize(File(context.cacheDir, "image_cache"))
        )
    }
    
    // ── Internal Methods ─────────────────────────────────────────
    
    /**
     * Request garbage collection (with cooldown)
     * Note: This is just a request, GC may not run immediately
     */
    private fun requestGarbageCollection() {
        val now = System.currentTimeMillis()
        // lastGcTime starts at 0, so the first request always passes. A forced GC also resets this
        // timer, so a normal request within 30 s of it is skipped.
        if (now - lastGcTime < GC_COOLDOWN_MS) {
            Log.d(TAG, "GC skipped - cooldown active")
            return
        }
        
        lastGcTime = now
        Log.d(TAG, "Requesting GC...")
        System.gc()
    }
    
    /**
     * Force aggressive garbage collection for critical situations
     */
    private fun forceGarbageCollection() {
        Log.d(TAG, "Forcing GC...")
        // Multiple GC calls to be more aggressive
        System.gc()
        // Runs finalizers for objects the first gc found unreachable, so that the second gc can
        // reclaim them.
        System.runFinalization()
        System.gc()
        lastGcTime = System.currentTimeMillis()
    }
    
    /**
     * Clear all application caches
     */
    private fun clearAllCaches() {
        try {
            val cacheDir = context.cacheDir
            if (cacheDir.exists()) {
                val sizeBefore = getFolderSize(cacheDir)
                // Children are deleted with keepRoot = false; only cacheDir itself stays.
                deleteRecursive(cacheDir, keepRoot = true) // Keep dir but clear contents
                val sizeAfter = getFolderSize(cacheDir)
                Log.i(TAG, "Cleared cache: ${sizeBefore / 1024 / 1024}MB -> ${sizeAfter / 1024 / 1024}MB")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing caches", e)
        }
    }
    
    /**
     * Clear WebView cache (but keep localStorage, cookies, etc.)
     */
    private fun clearWebViewCache() {
        try {
            val webViewCache = File(context.cacheDir, "WebView")
            if (webViewCache.exists()) {
                val size = getFolderSize(webViewCache)
                // 100 MB is 104,857,600 bytes, which still fits in an Int before the comparison
                // with the Long size.
                if (size > MAX_WEBVIEW_CACHE_SIZE_MB * 1024 * 1024) {
                    // Delete old cache files but not the whole directory
                    deleteOldFiles(webViewCache, 0.5f) // Delete oldest 50%
                    val newSize = getFolderSize(webViewCache)
                    Log.d(TAG, "WebView cache: ${size / 1024 / 1024}MB -> ${newSize / 1024 / 1024}MB")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing WebView cache", e)
        }
    }
    
    /**
     * Clear WebView data (for critical memory situations)
     */
    private fun clearWebViewData() {
        try {
            // Clear WebView cookies and web storage
            CookieManager.getInstance().removeAllCookies(null)
            WebStorage.getInstance().deleteAllData()
            Log.d(TAG, "WebView data cleared")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing WebView data", e)
        }
    }
    
    /**
     * Trim image cache to reduce memory/storage usage
     */
    private fun trimImageCache() {
        try {
            // Coil cache directory
            val coilCache = File(context.cacheDir, "image_cache")
            if (coilCache.exists()) {
                val size = getFolderSize(coilCache)
                if (size > MAX_COIL_CACHE_SIZE_MB * 1024 * 1024) {
                    deleteOldFiles(coilCache, 0.5f) // Delete oldest 50%
                    Log.d(TAG, "Trimmed Coil cache from ${size / 1024 / 1024}MB")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error trimming image cache", e)
        }
    }
    
    /**
     * Trim application memory (for critical situations)
     * This requests the app to release non-essential memory
     */
    private fun trimApplicationMemory() {
        try {
            // Request app to trim its memory
            val app = context.applicationContext as? Application
            // This calls the Application's own trim handler with the critical level. When the
            // context is not an Application, the cast yields null and nothing happens.
            app?.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
            Log.d(TAG, "Application memory trimmed")
        } catch (e: Exception) {
            Log.e(TAG, "Error trimming application memory", e)
        }
    }
    
    /**
     * Delete old files from a directory
     * @param directory Directory to clean
     * @param percentToDelete Percentage of files to delete (0.0 - 1.0)
     */
    private fun deleteOldFiles(directory: File, percentToDelete: Float) {
        try {
            val files = directory.walkTopDown()
                .filter { it.isFile }
                .sortedBy { it.lastModified() }
                .toList()
            
            // Truncates toward zero: 7 files at 0.5 deletes 3, and a single file deletes none.
            // Only files are removed; emptied subdirectories stay.
            val countToDelete = (files.size * percentToDelete).toInt()
            // The list is sorted by lastModified ascending, so the oldest files go first. Failed
            // deletes are ignored, so the count in the log can overstate what was removed.
            files.take(countToDelete).forEach { it.delete() }
            
            Log.d(TAG, "Deleted $countToDelete old files from ${directory.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting old files", e)
        }
    }
    
    /**
     * Delete directory recursively
     */
    private fun deleteRecursive(fileOrDirectory: File, keepRoot: Boolean = false) {
        if (fileOrDirectory.isDirectory) {
            // Children go first because File.delete() fails on a directory that is not empty. When
            // listFiles() returns null, nothing is deleted below this point.
            fileOrDirectory.listFiles()?.forEach { deleteRecursive(it, keepRoot = false) }
        }
        if (!keepRoot) {
            fileOrDirectory.delete()
        }
    }
    
    /**
     * Get folder size in bytes
     */
    private fun getFolderSize(folder: File): Long {
        var size = 0L
        try {
            // A folder that does not exist yields only itself, which is not a file, so its size is
            // 0.
            folder.walkTopDown().forEach { file ->
                if (file.isFile) {
                    size += file.length()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error calculating folder size", e)
        }
        return size
    }
}
