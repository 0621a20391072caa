/*
 * Tests MainActivity end to end in Robolectric. Each test sets the shared prefs field, builds the
 * activity, and drives it through its binding or by calling KioskWebViewClient directly. The prefs
 * field is created with isFirstRun false, so every launch runs with that flag cleared. Settings
 * read at start are written before launch, and onSettingsChanged is called for settings changed
 * after it. enterPin, request and findEditText reach the PIN dialog's field and call the web
 * client without a real navigation.
 */
package com.galravik.kiosk

import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import io.ktor.network.tls.certificates.buildKeyStore
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The kiosk screen: navigation, the PIN dialog, the exit taps, the WebView client and the
 * settings that take effect on it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Field initialisers run for each test, so each test starts with isFirstRun false before it
     * builds the activity.
     */
    private val prefs = PrefsManager(RuntimeEnvironment.getApplication()).apply { isFirstRun = false }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A main-frame GET with a user gesture and no headers; only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * showPinDialog is called directly, without exit taps. The dialog's field is found by walking
     * its decor view, and idle lets the click's posted work finish before the test reads prefs.
     */
    private fun enterPin(activity: MainActivity, pin: String) {
        activity.showPinDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun navButtonsGoBackAndForward() {
        prefs.showNavButtons = true
        val activity = launch()
        assertEquals(View.VISIBLE, activity.binding.navButtonsContainer.visibility)
        // Two history entries give the shadow somewhere to go back to; the test counts goBack and
        // goForward calls on the shadow rather than page loads.
        shadowOf(activity.binding.webView).pushEntryToHistory("https://example.org/a")
        shadowOf(activity.binding.webView).pushEntryToHistory("https://example.org/b")
        activity.binding.btnNavBack.performClick()
        assertEquals(1, shadowOf(activity.binding.webView).goBackInvocations)
        activity.binding.btnNavForward.performClick()
        assertEquals(1, shadowOf(activity.binding.webView).goForwardInvocations)
    }

    @Test
    fun wrongPinsLockOutAndTheRightPinOpensSettings() {
        // With maxPinAttempts 2, the first wrong PIN leaves 1 attempt and a toast saying so, and
        // the second locks out; while locked out, even the correct PIN must open nothing.
        prefs.maxPinAttempts = 2
        val activity = launch()
        enterPin(activity, "0000")
        assertEquals(1, prefs.failedPinAttempts)
        assertEquals(activity.getString(R.string.pin_attempts_remaining, 1), ShadowToast.getTextOfLatestToast())
        enterPin(activity, "0000")
        assertTrue(prefs.isPinLockedOut())
        enterPin(activity, prefs.pinCode)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Once the attempts are reset, the correct PIN opens SettingsActivity and the failure
        // count is 0 again.
        prefs.resetPinAttempts()
        enterPin(activity, prefs.pinCode)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(0, prefs.failedPinAttempts)
    }

    @Test
    fun exitTapsOpenThePinDialog() {
        // With kioskExitTaps 3, two full down/up taps open no dialog, and the third tap, a lone
        // ACTION_UP, must open the PIN dialog; all taps take their time from
        // SystemClock.uptimeMillis, so they count as one quick sequence.
        prefs.kioskExitTaps = 3
        val activity = launch()
        val webView = activity.binding.webView
        repeat(2) {
            val time = SystemClock.uptimeMillis()
            webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        assertNull(ShadowDialog.getLatestDialog())
        val time = SystemClock.uptimeMillis()
        webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anSslErrorAsksAndATrustedCertificatePasses() {
        val activity = launch()
        // Ktor's buildKeyStore makes an in-memory certificate for localhost; the password only
        // guards the key store.
        val certificate = buildKeyStore {
            certificate("site") {
                password = "secret"
                domains = listOf("localhost")
            }
        }.getCertificate("site") as X509Certificate
        var proceeded = 0
        // The handler counts proceed calls, and cancel does nothing.
        val handler = object : SslErrorHandler() {
            override fun proceed() {
                proceeded++
            }

            override fun cancel() {}
        }
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate(certificate), "https://localhost/")
        val client = KioskWebViewClient(activity)

        // The first error shows a dialog, and accepting it must proceed once and add the
        // certificate to trustedCerts.
        client.onReceivedSslError(activity.binding.webView, handler, error)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, proceeded)
        assertEquals(1, prefs.trustedCerts.size)

        // With the dialog record cleared, the same certificate must now pass without asking:
        // proceed runs a second time and no dialog appears.
        ShadowDialog.reset()
        client.onReceivedSslError(activity.binding.webView, handler, error)
        assertEquals(2, proceeded)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun urlsOutsideTheWhitelistAreNotLoaded() {
        prefs.urlWhitelistEnabled = true
        prefs.urlWhitelist = "example.org"
        prefs.kioskUrl = "https://blocked.test/"
        val activity = launch()
        assertNull(shadowOf(activity.binding.webView).lastLoadedUrl)
        val client = KioskWebViewClient(activity)
        assertTrue(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://blocked.test/x")))
        assertFalse(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://www.example.org/")))
    }

    @Test
    fun mediaModeShowsTheSlideshow() {
        // Media mode must hide the WebView container and put a ComposeView slideshow first in
        // mediaContainer.
        prefs.mediaMode = true
        val activity = launch()
        assertEquals(View.VISIBLE, activity.binding.mediaContainer.visibility)
        assertEquals(View.GONE, activity.binding.webViewContainer.visibility)
        assertTrue(activity.binding.mediaContainer.getChildAt(0) is ComposeView)
    }

    @Test
    fun changedSettingsAreAppliedToTheWindow() {
        val activity = launch()
        // Keep-screen-on is on after launch. After the prefs change, onSettingsChanged must apply
        // them: brightness 25 becomes 0.25f on the window, "portrait" becomes
        // SCREEN_ORIENTATION_PORTRAIT, and the flag is cleared.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        prefs.brightness = 25
        prefs.screenRotation = "portrait"
        prefs.screenAlwaysOn = false
        activity.onSettingsChanged()
        assertEquals(0.25f, activity.window.attributes.screenBrightness, 0.001f)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun screensaverShowsItsUrlAfterTheTimeoutUntilATouch() {
        prefs.kioskUrl = "https://example.org/"
        prefs.screensaverTimeout = 5
        prefs.screensaverType = "url"
        prefs.screensaverUrl = "https://example.org/saver"
        val activity = launch()
        // idleFor moves Robolectric's clock 6 s, past the 5 s timeout, and runs the delayed tasks,
        // so the saver URL is the last load; a touch down must load the kiosk URL again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertEquals("https://example.org/saver", shadowOf(activity.binding.webView).lastLoadedUrl)
        val time = SystemClock.uptimeMillis()
        activity.binding.webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("https://example.org/", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun appStartAndBootStartTheKiosk() {
        val app = RuntimeEnvironment.getApplication()
        // The test expects the application start to have queued WebServerService before any test
        // code runs.
        assertEquals(WebServerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // A boot broadcast must start MainActivity while autoLaunch is on and start nothing once
        // it is off.
        BootReceiver().onReceive(app, android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        prefs.autoLaunch = false
        BootReceiver().onReceive(app, android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
