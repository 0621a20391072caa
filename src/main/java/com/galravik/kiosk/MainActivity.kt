/*
 * Runs the kiosk screen: it first sends first runs to PermissionActivity and commercial installs
 * without a usable licence to LicenseActivity, then shows the page at kioskUrl in a WebView, a
 * Compose media slideshow, or launches an external app. applySettings maps the current
 * PrefsManager values onto window flags, system bars, brightness, rotation, lock task and content,
 * and runs on every resume and from onSettingsChanged. Timed work lives in a LifecycleTaskManager
 * and is rebuilt by scheduleTasks on start and after settings changes. The companion's touch
 * handlers report activity, which postpones the screensaver, and a correct PIN opens
 * SettingsActivity.
 */
package com.galravik.kiosk

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.galravik.kiosk.databinding.ActivityMainBinding
import com.galravik.kiosk.ui.MediaSlideshowScreen
import com.galravik.kiosk.ui.ZamuKioskTheme
import gesture.TapCounter
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The kiosk screen: the locked full-screen WebView on PrefsManager.kioskUrl, or the media
 * slideshow, or an external app; the PIN dialog leads to the settings screen.
 */
class MainActivity : BaseActivity() {

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Set in desktop mode together with a wide viewport and overview mode.
         */
        private const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

        /** The kiosk screen that is running, for the web admin; set and read on the main thread. */
        var current: MainActivity? = null
            private set

        @JvmStatic
        fun onConfirmDialogClick(activity: MainActivity, dialog: DialogInterface, which: Int) {
            activity.binding.webView.reload()
        }

        @JvmStatic
        fun onCancelDialogClick(activity: MainActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        fun onPinSubmit(input: EditText, activity: MainActivity, dialog: DialogInterface, which: Int) {
            // checkPin does the lockout counting and opens settings on success.
            activity.checkPin(input.text.toString())
        }

        @JvmStatic
        fun onPinDialogClick(input: EditText, activity: MainActivity, dialog: DialogInterface, which: Int) {
            // The typed digits are cleared before dismissing.
            input.text.clear()
            dialog.dismiss()
        }

        @JvmStatic
        fun onNavBackClick(activity: MainActivity, view: View) {
            if (activity.binding.webView.canGoBack()) activity.binding.webView.goBack()
        }

        @JvmStatic
        fun onNavForwardClick(activity: MainActivity, view: View) {
            if (activity.binding.webView.canGoForward()) activity.binding.webView.goForward()
        }

        @JvmStatic
        fun onWebViewTouch(activity: MainActivity, view: View, event: MotionEvent): Boolean {
            activity.onUserActivity()
            // the exit taps are counted on the page too
            return activity.exitTapListener.onTouch(view, event)
        }

        @JvmStatic
        fun onOverlayTouch(activity: MainActivity, view: View, event: MotionEvent): Boolean {
            activity.onUserActivity()
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The start point is stored relative to the current translation, so a second
                    // drag continues from where the button was left.
                    activity.dragStartX = event.rawX - view.translationX
                    activity.dragStartY = event.rawY - view.translationY
                    activity.dragged = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX - activity.dragStartX
                    val y = event.rawY - activity.dragStartY
                    // The distance is measured per move event against the previous position:
                    // moving 6 px right and 5 px down (11) marks a drag, and once set it stays set
                    // until the next ACTION_DOWN.
                    if (Math.abs(x - view.translationX) + Math.abs(y - view.translationY) > 10) activity.dragged = true
                    view.translationX = x
                    view.translationY = y
                }
                // A release without a drag counts as a tap; after a drag the button stays where it
                // was dropped.
                MotionEvent.ACTION_UP -> if (!activity.dragged) activity.showPinDialog()
            }
            return true
        }

        @JvmStatic
        fun onNavButtonsTouch(activity: MainActivity, view: View, event: MotionEvent): Boolean {
            activity.onUserActivity()
            // Only records activity and consumes nothing.
            return false
        }
    }

    /**
     * Public because KioskWebViewClient and the companion handlers use binding and prefs.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var prefs: PrefsManager
    private lateinit var taskManager: LifecycleTaskManager
    private lateinit var memoryManager: MemoryManager
    private lateinit var mediaService: MediaPlayerService
    private lateinit var weatherService: WeatherService
    lateinit var exitTapListener: ViewTouchListener
        private set
    private var overlayButton: ImageButton? = null
    private var composeView: ComposeView? = null
    private var screensaverView: View? = null
    /**
     * Compose state read by the slideshow; assigning mediaFiles or bumping settingsVersion makes
     * it recompose.
     */
    private var mediaFiles by mutableStateOf(emptyList<MediaFile>())
    private var settingsVersion by mutableIntStateOf(0)
    /**
     * The URL last handed to the WebView; it tells whether the kiosk page or the screensaver URL
     * is showing.
     */
    private var loadedUrl: String? = null
    /**
     * The language the activity was built with; a different saved language makes onSettingsChanged
     * recreate it.
     */
    private var appliedLanguage: String? = null
    /**
     * Set by onPageError and cleared by loadUrl; the watchdog reloads while it is set.
     */
    private var pageFailed = false
    private var screensaverActive = false
    /**
     * True during the screen-off hours; it overrides screenAlwaysOn and brightness.
     */
    private var screenOff = false
    private var dragStartX = 0f
    private var dragStartY = 0f
    private var dragged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PrefsManager(this)
        // first run: the permission screen; commercial use needs a valid licence first
        val licenseStatus = LicenseManager(this).let { if (it.isCommercialUse()) it.getStoredLicenseInfo().status else null }
        val next = when {
            prefs.isFirstRun -> PermissionActivity::class.java
            licenseStatus != null && licenseStatus != LicenseStatus.VALID && licenseStatus != LicenseStatus.OFFLINE_VALID ->
                LicenseActivity::class.java
            else -> null
        }
        if (next != null) {
            startActivity(Intent(this, next))
            finish()
            // Returning before the inflate leaves binding and the managers uninitialized, which is
            // why onStart and onResume check isInitialized.
            return
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Published for the web admin only once the binding exists.
        current = this
        appliedLanguage = prefs.appLanguage

        taskManager = LifecycleTaskManager(lifecycleScope)
        lifecycle.addObserver(taskManager)
        memoryManager = MemoryManager(this, lifecycleScope)
        lifecycle.addObserver(memoryManager)
        mediaService = MediaPlayerService(this)
        weatherService = WeatherService(this)

        // Built before any touch can arrive, since onWebViewTouch reads it.
        exitTapListener = newExitTapListener()
        setupWebView()
        binding.btnNavBack.setOnClickListener(MainViewClickListener(this, 0))
        binding.btnNavForward.setOnClickListener(MainViewClickListener(this, 1))
        binding.navButtonsContainer.setOnTouchListener(ViewTouchListener(2, this))
        setupOverlayButton()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back goes through the page history; in kiosk mode it never leaves the screen
                when {
                    binding.webView.canGoBack() -> binding.webView.goBack()
                    !prefs.kioskMode -> {
                        // The callback is switched off for the nested call so the dispatcher falls
                        // through to the default Back handling, then switched on again.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // LifecycleTaskManager drops its tasks on stop, so they are scheduled again here
        if (::taskManager.isInitialized) scheduleTasks()
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    /** Counts the exit taps; PrefsManager.kioskExitTaps of them open the PIN dialog. */
    private fun newExitTapListener() = ViewTouchListener(3, TapCounter(prefs.kioskExitTaps) { showPinDialog() })

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = KioskWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding.progressBar.progress = newProgress
            }
        }
        webView.setOnTouchListener(ViewTouchListener(0, this))
    }

    private fun setupOverlayButton() {
        // 56 dp in pixels, e.g. 112 px at density 2.0, with a quarter of that, 28 px, as margin.
        val size = (56 * resources.displayMetrics.density).toInt()
        val button = ImageButton(this).apply {
            setImageResource(R.drawable.ic_settings_overlay)
            setBackgroundResource(R.drawable.overlay_button_bg)
            contentDescription = getString(R.string.pin_dialog_title)
            setOnTouchListener(ViewTouchListener(1, this@MainActivity))
        }
        // Added after the other children, so the FrameLayout draws it on top, in the top end
        // corner.
        binding.rootLayout.addView(button, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END).apply {
            setMargins(size / 4, size / 4, size / 4, size / 4)
        })
        overlayButton = button
    }

    // ── Settings ─────────────────────────────────────────────────

    /**
     * Called when the settings screen or the web admin changed settings.
     */
    fun onSettingsChanged() {
        // A language change recreates the activity so attachBaseContext applies the new locale;
        // nothing else is applied then.
        if (prefs.appLanguage != appliedLanguage) {
            recreate()
            return
        }
        // A new counter picks up a changed kioskExitTaps; the slideshow view still holds the old
        // listener, so it is replaced there too.
        exitTapListener = newExitTapListener()
        composeView?.setOnTouchListener(exitTapListener)
        settingsVersion++
        applySettings()
        scheduleTasks()
    }

    override fun onResume() {
        super.onResume()
        if (::binding.isInitialized && !isFinishing) applySettings()
    }

    private fun applySettings() {
        // The screen-off hours win over screenAlwaysOn.
        if (prefs.screenAlwaysOn && !screenOff) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val insets = WindowCompat.getInsetsController(window, window.decorView)
        // Hidden bars can be swiped in for a moment and then hide again.
        insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (prefs.showStatusBar) insets.show(WindowInsetsCompat.Type.statusBars()) else insets.hide(WindowInsetsCompat.Type.statusBars())
        if (prefs.kioskMode) insets.hide(WindowInsetsCompat.Type.navigationBars()) else insets.show(WindowInsetsCompat.Type.navigationBars())
        applyBrightness()
        applyRotation()
        binding.navButtonsContainer.visibility = if (prefs.showNavButtons) View.VISIBLE else View.GONE
        overlayButton?.visibility = if (prefs.showOverlayButton) View.VISIBLE else View.GONE
        // null restores the WebView's default user agent.
        binding.webView.settings.userAgentString = if (prefs.desktopMode) DESKTOP_USER_AGENT else null
        binding.webView.settings.useWideViewPort = prefs.desktopMode
        binding.webView.settings.loadWithOverviewMode = prefs.desktopMode
        applyLockTask()
        applyContentMode()
    }

    fun applyBrightness() {
        window.attributes = window.attributes.apply {
            // The brightness value is divided by 100 with 0 raised to 1, e.g. 40 gives 0.4 and 0
            // gives 0.01; only screenOff sets 0.
            screenBrightness = if (screenOff) 0f else prefs.brightness.coerceAtLeast(1) / 100f
        }
    }

    fun applyRotation() {
        // Any other value, including an empty one, leaves the orientation to the system.
        requestedOrientation = when (prefs.screenRotation) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "reverse_portrait" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            "reverse_landscape" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    private fun applyLockTask() {
        // The current lock-task state is compared with the wanted one so start or stop runs only
        // on a change.
        val locked = getSystemService(android.app.ActivityManager::class.java).lockTaskModeState !=
            android.app.ActivityManager.LOCK_TASK_MODE_NONE
        try {
            if (prefs.kioskMode && prefs.pinAppToScreen && !locked) {
                val dpm = getSystemService(DevicePolicyManager::class.java)
                // As device owner the package is first put on the lock-task list, so startLockTask
                // pins without a confirmation from the user.
                if (dpm.isDeviceOwnerApp(packageName)) {
                    dpm.setLockTaskPackages(ComponentName(this, KioskDeviceAdminReceiver::class.java), arrayOf(packageName))
                }
                startLockTask()
            } else if (!(prefs.kioskMode && prefs.pinAppToScreen) && locked) {
                stopLockTask()
            }
        } catch (e: Exception) {
            // A failure of either call is only logged; the lock state stays as it was.
            android.util.Log.w(TAG, "Lock task: ${e.message}")
        }
    }

    private fun applyContentMode() {
        when {
            // External app mode wins over media mode, and the app is started on every
            // applySettings call, so also on each resume.
            prefs.externalAppMode && prefs.externalAppPackage.isNotEmpty() -> {
                showMedia(false)
                val intent = packageManager.getLaunchIntentForPackage(prefs.externalAppPackage)
                if (intent != null) {
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    Toast.makeText(this, R.string.error_app_not_found, Toast.LENGTH_SHORT).show()
                }
            }
            prefs.mediaMode -> {
                mediaFiles = when {
                    prefs.mediaExternalOnly -> mediaService.getExternalMediaFiles()
                    else -> mediaService.getAllMediaFiles(prefs.mediaIncludeExternal)
                }
                showMedia(true)
            }
            else -> {
                showMedia(false)
                // Skips the load while a screensaver is active or when the kiosk page is already
                // loaded; stopScreensaver loads it later.
                if (!screensaverActive && loadedUrl != prefs.kioskUrl) loadUrl(prefs.kioskUrl)
            }
        }
    }

    private fun showMedia(show: Boolean) {
        binding.mediaContainer.visibility = if (show) View.VISIBLE else View.GONE
        binding.webViewContainer.visibility = if (show) View.GONE else View.VISIBLE
        // The ComposeView is built once and kept while media mode lasts; leaving media mode drops
        // it, so the next show builds a fresh one.
        if (show && composeView == null) {
            composeView = ComposeView(this).apply {
                setContent {
                    ZamuKioskTheme {
                        MediaSlideshowScreen(
                            mediaFiles = mediaFiles,
                            prefsManager = prefs,
                            weatherService = weatherService,
                            settingsVersion = settingsVersion
                        )
                    }
                }
                setOnTouchListener(exitTapListener)
            }
            binding.mediaContainer.addView(composeView)
        } else if (!show && composeView != null) {
            binding.mediaContainer.removeAllViews()
            composeView = null
        }
    }

    private fun loadUrl(url: String) {
        // A blocked URL leaves loadedUrl unchanged, so applyContentMode tries it again on its next
        // run.
        if (!prefs.isUrlAllowed(url)) {
            android.util.Log.w(TAG, "Blocked by the URL whitelist: $url")
            return
        }
        loadedUrl = url
        pageFailed = false
        binding.webView.loadUrl(url)
    }

    /**
     * Reloads the page, or the slideshow's files in media mode.
     */
    fun reloadContent() {
        if (prefs.mediaMode) applyContentMode() else binding.webView.reload()
    }

    // ── Timed work ───────────────────────────────────────────────

    private fun scheduleTasks() {
        // Cancelling all tasks first makes a second call replace the tasks rather than add to
        // them; it also drops a pending errorReload.
        taskManager.cancelAllTasks()
        if (prefs.autoReloadMinutes > 0) {
            // e.g. 15 minutes gives 900,000 ms.
            val interval = prefs.autoReloadMinutes * 60_000L
            taskManager.schedulePeriodicTask("autoReload", interval, interval) {
                if (!screensaverActive) binding.webView.reload()
            }
        }
        scheduleScreensaver()
        if (prefs.screenOffEnabled || prefs.dailyRebootEnabled) {
            // Once a minute, whenever the screen-off hours or the daily reboot are on.
            taskManager.schedulePeriodicTask("clock", 60_000L) { onClockTick(Date()) }
        }
        if (prefs.watchdogEnabled) {
            // At least 5 seconds, e.g. 3 becomes 5,000 ms and 30 becomes 30,000 ms.
            val interval = prefs.watchdogInterval.coerceAtLeast(5) * 1000L
            taskManager.schedulePeriodicTask("watchdog", interval, interval) { watchdog() }
        }
    }

    private fun scheduleScreensaver() {
        if (prefs.screensaverTimeout > 0) {
            // The timeout is in seconds; 0 or less cancels any pending screensaver.
            taskManager.scheduleDelayedTask("screensaver", prefs.screensaverTimeout * 1000L) { startScreensaver() }
        } else {
            taskManager.cancelTask("screensaver")
        }
    }

    private fun onUserActivity() {
        if (screensaverActive) stopScreensaver()
        scheduleScreensaver()
    }

    private fun startScreensaver() {
        screensaverActive = true
        // A URL screensaver replaces the page in the WebView; any other type, or an empty URL,
        // shows the black cover.
        if (prefs.screensaverType == "url" && prefs.screensaverUrl.isNotEmpty()) {
            loadUrl(prefs.screensaverUrl)
        } else {
            showBlackCover(true)
        }
    }

    private fun stopScreensaver() {
        screensaverActive = false
        // The cover stays while the screen-off hours last.
        showBlackCover(screenOff)
        // Goes back to the kiosk page only when something else, such as the screensaver URL, was
        // loaded; in media mode the slideshow was never replaced.
        if (loadedUrl != prefs.kioskUrl && !prefs.mediaMode) loadUrl(prefs.kioskUrl)
    }

    /**
     * A black view over everything: the black screensaver and the screen-off hours. A touch on it
     * counts as activity.
     */
    private fun showBlackCover(show: Boolean) {
        if (show && screensaverView == null) {
            screensaverView = View(this).apply {
                setBackgroundColor(android.graphics.Color.BLACK)
                setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) onUserActivity()
                    // Every touch is consumed so nothing below reacts; only ACTION_DOWN counts as
                    // activity, which removes the cover when a black screensaver put it there.
                    true
                }
            }
            binding.rootLayout.addView(screensaverView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        } else if (!show && screensaverView != null) {
            binding.rootLayout.removeView(screensaverView)
            screensaverView = null
        }
    }

    /**
     * The screen-off hours (a range across midnight such as 22:00 to 07:00 included) and the
     * daily reboot, checked once a minute.
     */
    private fun onClockTick(now: Date) {
        // Zero-padded 24-hour text compares correctly as strings, e.g. 07:30 sorts before 22:00.
        val time = SimpleDateFormat("HH:mm", Locale.US).format(now)
        val start = prefs.screenOffStart
        val end = prefs.screenOffEnd
        // With start 22:00 and end 07:00, start is greater, so 23:15 and 06:59 are off and 07:00
        // is on; with 01:00 to 05:00, only 01:00 up to 04:59 are off.
        val off = prefs.screenOffEnabled && if (start <= end) time >= start && time < end else time >= start || time < end
        // Work is done only on a change, so applySettings runs at the edges of the range, not
        // every minute.
        if (off != screenOff) {
            screenOff = off
            // When the off hours end, an active black screensaver keeps the cover.
            showBlackCover(off || (screensaverActive && prefs.screensaverType != "url"))
            applySettings()
        }
        // The reboot needs an exact minute match on a tick and device-owner status; otherwise
        // nothing happens.
        if (prefs.dailyRebootEnabled && time == prefs.dailyRebootTime) {
            val dpm = getSystemService(DevicePolicyManager::class.java)
            if (dpm.isDeviceOwnerApp(packageName)) dpm.reboot(ComponentName(this, KioskDeviceAdminReceiver::class.java))
        }
    }

    private fun watchdog() {
        when {
            // Media mode is left alone; in external app mode the app is launched again only while
            // this screen is resumed; otherwise a failed page is reloaded.
            prefs.mediaMode -> {}
            prefs.externalAppMode -> if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) applyContentMode()
            pageFailed -> binding.webView.reload()
        }
    }

    // ── PIN ──────────────────────────────────────────────────────

    fun showPinDialog() {
        // While locked out no dialog appears; pinError checks the lockout again on submit.
        if (prefs.isPinLockedOut()) {
            Toast.makeText(this, getString(R.string.pin_locked, prefs.getLockoutRemainingSeconds()), Toast.LENGTH_LONG).show()
            return
        }
        val input = EditText(this).apply {
            // Numeric keyboard with masked digits.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = getString(R.string.pin_dialog_message)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.pin_dialog_title)
            .setMessage(R.string.pin_dialog_message)
            .setView(input)
            .setPositiveButton(R.string.dialog_ok, MainInputDialogClickListener(input, this, 0))
            .setNegativeButton(R.string.dialog_cancel, MainInputDialogClickListener(input, this, 1))
            .show()
    }

    private fun checkPin(pin: String) {
        val error = pinError(prefs, pin)
        if (error == null) {
            // The extra tells SettingsActivity the PIN was already checked here.
            startActivity(Intent(this, SettingsActivity::class.java).putExtra(SettingsActivity.EXTRA_PIN_VERIFIED, true))
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    // ── Web admin ────────────────────────────────────────────────

    /**
     * The kiosk screen as a picture, for the web admin's screenshot and live view.
     */
    fun captureScreen(): Bitmap {
        val root = window.decorView
        // Width and height are at least 1 because createBitmap throws on zero, e.g. before the
        // first layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    // ── WebView client ───────────────────────────────────────────

    internal fun onPageStarted() {
        binding.progressBar.visibility = View.VISIBLE
    }

    internal fun onPageFinished() {
        binding.progressBar.visibility = View.GONE
    }

    internal fun onPageError(description: CharSequence?) {
        pageFailed = true
        binding.progressBar.visibility = View.GONE
        // With autoReload a reload is tried after 10 seconds; otherwise a dialog asks the user.
        if (prefs.autoReload) {
            taskManager.scheduleDelayedTask("errorReload", 10_000L) { binding.webView.reload() }
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.error_loading_page)
                .setMessage(description)
                .setPositiveButton(R.string.dialog_confirm, MainDialogClickListener(this, 0))
                .setNegativeButton(R.string.dialog_cancel, MainDialogClickListener(this, 1))
                .show()
        }
    }
}

/**
 * The kiosk WebView's client: keeps pages inside PrefsManager's URL whitelist, shows the load
 * progress and errors, and asks about untrusted certificates unless the user trusted them before.
 */
class KioskWebViewClient(private val activity: MainActivity) : WebViewClient() {

    companion object {
        @JvmStatic
        fun onSslProceedClick(handler: SslErrorHandler, dialog: DialogInterface, which: Int) {
            handler.proceed()
        }

        @JvmStatic
        fun onSslCancelClick(handler: SslErrorHandler, dialog: DialogInterface, which: Int) {
            handler.cancel()
        }

        @JvmStatic
        fun onSslTrustClick(certHash: String, activity: MainActivity, handler: SslErrorHandler, dialog: DialogInterface, which: Int) {
            // The hash is remembered before proceeding, so later errors for this certificate pass
            // without a dialog.
            activity.prefs.addTrustedCert(certHash)
            handler.proceed()
        }

        /**
         * SHA-256 of the certificate's DER bytes, in hex.
         */
        fun certificateHash(certificate: SslCertificate): String {
            // The DER bytes come from the Bundle that SslCertificate.saveState fills; when they
            // are absent an empty array is hashed.
            val der = SslCertificate.saveState(certificate).getByteArray("x509-certificate") ?: ByteArray(0)
            // Each byte becomes two lowercase hex digits, 64 characters in all.
            return MessageDigest.getInstance("SHA-256").digest(der).joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Returning true cancels navigation to a URL outside the whitelist, so the page stays where it
     * was.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        !activity.prefs.isUrlAllowed(request.url.toString())

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = activity.onPageStarted()

    override fun onPageFinished(view: WebView, url: String?) = activity.onPageFinished()

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors from images, scripts or frames are ignored; only the main page counts as failed.
        if (request.isForMainFrame) activity.onPageError(error.description)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val hash = certificateHash(error.certificate)
        // A certificate trusted earlier, matched by hash, is accepted without asking.
        if (hash in activity.prefs.trustedCerts) {
            handler.proceed()
            return
        }
        // setCancelable(false) keeps the dialog up until one of the three buttons answers the
        // handler; the positive one carries the hash so it can be trusted.
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_ssl_certificate)
            .setMessage(error.url)
            .setPositiveButton(R.string.settings_trust_ssl, SslOrUninstallDialogClickListener(hash, activity, handler, 0))
            .setNeutralButton(R.string.dialog_confirm, SslErrorClickListener(handler, 0))
            .setNegativeButton(R.string.dialog_cancel, SslErrorClickListener(handler, 1))
            .setCancelable(false)
            .show()
    }
}
