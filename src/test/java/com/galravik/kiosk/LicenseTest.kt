/*
 * Tests LicenseActivity and LicenseManager in Robolectric. Each test builds the activity fresh
 * with launch, drives its views by id, then checks the UI or what LicenseManager reports.
 * clickDialogButton and idleUntil both run the main looper, because dialog clicks and server
 * replies are handled there. idleUntil polls every 10 ms and gives up after 15 s without failing,
 * which leaves the following assertion to report the timeout.
 */
package com.galravik.kiosk

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking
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
import stubs.LicenseServerStub

/**
 * The licence screen and LicenseManager against the stand-in licence server, which refuses all.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup takes the activity through create, start and resume to a visible state.
     */
    private fun launch() = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun activationIsRefusedByTheLicenceServer() {
        // Port 0 lets the server choose a free port, which becomes LICENSE_SERVER_URL before the
        // activity is built.
        LicenseServerStub(0).use { server ->
            WebTestSupport.pointServer("LICENSE_SERVER_URL", "http://127.0.0.1:${server.port()}/")
            val activity = launch()
            activity.findViewById<EditText>(R.id.serialInput).setText("abcd1234efgh5678")
            activity.findViewById<View>(R.id.activateBtn).performClick()
            val error = activity.findViewById<TextView>(R.id.errorText)
            // The server's answer arrives asynchronously, so the test waits until the error text
            // turns visible.
            idleUntil { error.visibility == View.VISIBLE }
            assertEquals(activity.getString(R.string.license_invalid_serial), error.text.toString())
            assertFalse(LicenseManager(app).hasLicense())
        }
    }

    @Test
    fun serialIsGroupedInFours() {
        val activity = launch()
        val serial = activity.findViewById<EditText>(R.id.serialInput)
        // The test expects 16 characters to be uppercased and split into four dash-separated
        // groups, which enables Activate; the partial "abcd-12" keeps its dash as "ABCD-12" and
        // leaves the button disabled.
        serial.setText("abcd1234efgh5678")
        assertEquals("ABCD-1234-EFGH-5678", serial.text.toString())
        assertTrue(activity.findViewById<View>(R.id.activateBtn).isEnabled)
        serial.setText("abcd-12")
        assertEquals("ABCD-12", serial.text.toString())
        assertFalse(activity.findViewById<View>(R.id.activateBtn).isEnabled)
    }

    @Test
    fun privateUseOpensTheKioskScreen() {
        val activity = launch()
        activity.findViewById<View>(R.id.skipBtn).performClick()
        // The positive button of the usage dialog chooses private use: MainActivity must start,
        // the licence screen must finish, and commercial use must stay off.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(LicenseManager(app).isCommercialUse())
    }

    @Test
    fun commercialUseKeepsTheScreenUntilLicensed() {
        val activity = launch()
        activity.findViewById<View>(R.id.skipBtn).performClick()
        // The negative button chooses commercial use, which keeps the licence screen open.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(LicenseManager(app).isCommercialUse())
        assertFalse(activity.isFinishing)

        // While commercial use has no licence, Back must neither finish the screen nor dismiss the
        // dialog.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // the kiosk screen sends commercial use without a licence back here
        PrefsManager(app).isFirstRun = false
        // isFirstRun is cleared just above, so the kiosk screen runs its normal start; the test
        // expects it to send commercial use straight back to LicenseActivity.
        val kiosk = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LicenseActivity::class.java.name, shadowOf(kiosk).nextStartedActivity.component?.className)
    }

    @Test
    fun validateWithoutServerFallsBackToTheStoredOfflineWindow() = runBlocking {
        val manager = LicenseManager(app)
        // freePort gives a port with no listener, so every request fails to connect. With nothing
        // stored, validate must report NOT_LICENSED while activate reports SERVER_ERROR.
        WebTestSupport.pointServer("LICENSE_SERVER_URL", "http://127.0.0.1:${WebTestSupport.freePort()}/")
        assertEquals(LicenseStatus.NOT_LICENSED, manager.validate().status)
        assertEquals(LicenseStatus.SERVER_ERROR, manager.activate("ABCD-1234-EFGH-5678").status)

        // a licence stored earlier whose offline window has passed
        app.getSharedPreferences("kiosk_license", Context.MODE_PRIVATE).edit()
            .putString("serial", "ABCD-1234-EFGH-5678")
            .putLong("offline_valid_until", System.currentTimeMillis() - 1000)
            .commit()
        // The stored window ended 1000 ms ago, so validation must report OFFLINE_EXPIRED with 0
        // days remaining.
        assertEquals(LicenseStatus.OFFLINE_EXPIRED, manager.validate().status)
        assertEquals(0, manager.getRemainingOfflineDays())
    }
}
