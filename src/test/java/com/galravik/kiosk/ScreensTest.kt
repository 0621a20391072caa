/*
 * Smoke-tests that each main screen starts under Robolectric with its layout in place. The kiosk
 * screen must load the stored kiosk URL into its WebView, and the licence screen must open on its
 * activation form. The permission screen must inflate every button and status icon, and the
 * settings screen must open behind its PIN gate. Preferences are written before launch wherever a
 * screen reads them at start-up.
 */
package com.galravik.kiosk

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each screen launches and finds the views of its layout.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Built on the same Robolectric application the activities use, so values set here are in
     * place before a screen is launched.
     */
    private val prefs = PrefsManager(RuntimeEnvironment.getApplication())

    @Test
    fun kioskScreenShowsItsWebViewOnTheKioskUrl() {
        // The first-run flag is cleared before launch, because the asserts below expect the
        // start-up path taken after the first run.
        prefs.isFirstRun = false
        prefs.kioskUrl = "https://example.org/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.binding.webViewContainer.visibility)
        // lastLoadedUrl is the URL of the WebView's last recorded load. The exact stored string,
        // trailing slash included, must reach the WebView.
        assertEquals("https://example.org/", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun licenceScreenShowsTheActivationForm() {
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        // In a fresh environment the activation form is shown, the status block is hidden and the
        // skip button is offered.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activateContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusContainer).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.skipBtn).visibility)
    }

    @Test
    fun permissionScreenShowsEachPermission() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // findViewById returns null for an id missing from the inflated layout, so this fails on
        // the first id the layout lacks.
        listOf(R.id.btnOverlay, R.id.btnWriteSettings, R.id.btnBattery, R.id.btnDeviceAdmin, R.id.btnRuntime,
            R.id.btnScreenCapture, R.id.statusOverlay, R.id.statusWriteSettings, R.id.statusBattery,
            R.id.statusDeviceAdmin, R.id.statusRuntime, R.id.statusScreenCapture, R.id.btnContinue, R.id.btnSkip)
            .forEach { assertNotNull(activity.findViewById(it)) }
    }

    @Test
    fun settingsScreenStartsAtThePinGate() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Launched without the PIN-verified extra, the screen shows only the PIN form and keeps
        // the settings hidden.
        assertEquals(View.VISIBLE, activity.binding.pinContainer.visibility)
        assertEquals(View.GONE, activity.binding.mainContainer.visibility)
    }
}
