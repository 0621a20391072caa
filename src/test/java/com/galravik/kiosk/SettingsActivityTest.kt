/*
 * Exercises SettingsActivity against stored preferences. It covers the PIN gate with its attempt
 * limit and lockout, saving switches and fields, resetting after a confirmation dialog, picking an
 * external app, and the server and licence block. unlocked() skips the gate through the
 * PIN-verified extra. confirm() presses a dialog's positive button and drains the main looper, so
 * any work posted by the click has run before the asserts. Every result is read back through
 * PrefsManager, either the shared instance or a fresh one.
 */
package com.galravik.kiosk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The settings screen: its PIN gate and the PrefsManager values behind its views.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shares storage with the activity. Values set here before launch are what the screen shows,
     * and values the screen saves can be read here.
     */
    private val prefs = PrefsManager(app)

    /**
     * Launching with EXTRA_PIN_VERIFIED set to true opens straight onto the settings views, so
     * these tests need not type a PIN.
     */
    private fun unlocked() = Robolectric.buildActivity(SettingsActivity::class.java,
        Intent(app, SettingsActivity::class.java).putExtra(SettingsActivity.EXTRA_PIN_VERIFIED, true)).setup().get()

    /**
     * Acts on the most recent dialog, so it must be called right after the action that shows the
     * dialog to confirm.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs anything the click posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pinGateOpensOnlyForTheRightPin() {
        // With two attempts allowed, one wrong PIN leaves 1 remaining and the second wrong PIN
        // locks the gate.
        prefs.maxPinAttempts = 2
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val binding = activity.binding
        binding.pinInput.setText("9999")
        binding.pinSubmitBtn.performClick()
        // The error must equal pin_attempts_remaining formatted with 1, so the wording comes from
        // the string resources.
        assertEquals(activity.getString(R.string.pin_attempts_remaining, 1), binding.pinError.text.toString())
        assertEquals(View.GONE, binding.mainContainer.visibility)
        binding.pinInput.setText("9999")
        binding.pinSubmitBtn.performClick()
        assertTrue(prefs.isPinLockedOut())
        // While the gate is locked out, even the stored PIN is refused and the settings stay
        // hidden.
        binding.pinInput.setText(prefs.pinCode)
        binding.pinSubmitBtn.performClick()
        assertEquals(View.GONE, binding.mainContainer.visibility)

        // Clearing the attempt counter lifts the lockout. The right PIN then swaps the PIN form
        // for the settings, with the URL field filled from the stored kiosk URL.
        prefs.resetPinAttempts()
        binding.pinInput.setText(prefs.pinCode)
        binding.pinSubmitBtn.performClick()
        assertEquals(View.VISIBLE, binding.mainContainer.visibility)
        assertEquals(View.GONE, binding.pinContainer.visibility)
        assertEquals(prefs.kioskUrl, binding.urlInput.text.toString())
    }

    @Test
    fun savedSwitchesAndFieldsSurviveANewPrefsManager() {
        val activity = unlocked()
        activity.binding.switchDesktopMode.isChecked = true
        activity.binding.urlInput.setText("https://example.org/")
        activity.binding.kioskExitTapsInput.setText("9")
        activity.binding.webPasswordInput.setText("4321")
        activity.binding.brightnessSeekBar.progress = 70
        // Save must write the views into preferences and finish the activity.
        activity.binding.saveBtn.performClick()
        assertTrue(activity.isFinishing)
        // A fresh PrefsManager shows the values were persisted. The web password is checked
        // through verifyWebPassword rather than read back, so the test holds whatever form it is
        // stored in.
        val reread = PrefsManager(app)
        assertTrue(reread.desktopMode)
        assertEquals("https://example.org/", reread.kioskUrl)
        assertEquals(9, reread.kioskExitTaps)
        assertEquals(70, reread.brightness)
        assertTrue(reread.verifyWebPassword("4321"))
    }

    @Test
    fun resetAsksThenClearsEverySetting() {
        prefs.kioskUrl = "https://example.org/"
        val activity = unlocked()
        // The first click only opens the confirmation dialog, so the stored URL must be unchanged
        // until it is confirmed.
        activity.binding.resetBtn.performClick()
        assertEquals("https://example.org/", prefs.kioskUrl)
        confirm()
        // After confirmation both the stored value and the visible field show DEFAULT_URL, so the
        // form is refilled after the reset.
        assertEquals(PrefsManager.DEFAULT_URL, prefs.kioskUrl)
        assertEquals(PrefsManager.DEFAULT_URL, activity.binding.urlInput.text.toString())
    }

    @Test
    fun choosingAnAppStoresItsPackage() {
        val component = ComponentName("org.example.player", "org.example.player.Main")
        // Registers a package with one MAIN/LAUNCHER activity so the app picker has an entry to
        // list.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val activity = unlocked()
        activity.binding.selectAppBtn.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the first row, which the test expects to be the registered package.
        shadowOf(dialog.listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("org.example.player", prefs.externalAppPackage)
        assertEquals("org.example.player", activity.binding.externalAppPackageInput.text.toString())
    }

    @Test
    fun serverBlockShowsTheAdminUrlWithIpAndPort() {
        prefs.webServerPort = 8088
        val activity = unlocked()
        // getDeviceIp must return an address under Robolectric; the !! makes the test fail
        // outright on null.
        val ip = WebServerService.getDeviceIp()!!
        // The port stored before launch, 8088, must appear in the server URL, and the admin URL
        // must add the /admin path.
        assertEquals("http://$ip:8088", activity.binding.serverUrlText.text.toString())
        assertTrue(activity.binding.adminUrlText.text.contains("http://$ip:8088/admin"))
        assertTrue(activity.binding.deviceIpText.text.contains(ip))
        // Without a device owner the remove button stays hidden. The licence status must still
        // show some text.
        assertEquals(View.GONE, activity.binding.removeDeviceOwnerBtn.visibility)
        assertFalse(activity.binding.licenseStatus.text.isEmpty())
    }
}
