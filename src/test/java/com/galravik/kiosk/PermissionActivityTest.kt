/*
 * Drives PermissionActivity under Robolectric. It checks that each status icon tracks whether its
 * permission is held, that the buttons start the matching system settings screens, and that
 * Continue ends the first run and hands over to the licence screen. Permission state is faked
 * through Robolectric shadows of Settings, PowerManager, DevicePolicyManager and the application.
 * The icons are read again after a pause and resume so the activity has a chance to refresh them.
 */
package com.galravik.kiosk

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.PowerManager
import android.provider.Settings
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * The permission screen: a status icon per permission, the system screens its buttons open, and
 * the way on from the first run.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts an icon as granted only when Robolectric recorded its drawable as created from
     * ic_check. Any other drawable counts as not granted, so the asserts depend on which resource
     * the activity sets.
     */
    private fun PermissionActivity.granted(id: Int) =
        shadowOf(findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.ic_check

    @Test
    fun statusIconsFollowThePermissions() {
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val activity = controller.get()
        // A fresh Robolectric environment grants none of these, so all four icons must start
        // unchecked. Write settings and screen capture are not checked before granting.
        assertFalse(activity.granted(R.id.statusOverlay))
        assertFalse(activity.granted(R.id.statusBattery))
        assertFalse(activity.granted(R.id.statusDeviceAdmin))
        assertFalse(activity.granted(R.id.statusRuntime))

        // Each shadow call flips one fact the activity can query: the overlay permission, the
        // battery-optimisation exemption for this package, KioskDeviceAdminReceiver as active
        // admin, and the camera and microphone runtime permissions.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(app, KioskDeviceAdminReceiver::class.java))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The test relies on the activity refreshing its icons when it resumes, so pause then
        // resume makes it read the new state.
        controller.pause().resume()
        assertTrue(activity.granted(R.id.statusOverlay))
        assertTrue(activity.granted(R.id.statusBattery))
        assertTrue(activity.granted(R.id.statusDeviceAdmin))
        assertTrue(activity.granted(R.id.statusRuntime))
        // The screen capture icon is checked only in the granted state.
        assertTrue(activity.granted(R.id.statusScreenCapture))
    }

    @Test
    fun buttonsOpenTheSystemScreens() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btnOverlay).performClick()
        // nextStartedActivity pops the oldest recorded intent, so each click is read right after
        // it. The second read therefore gets the device-admin intent, not the overlay one.
        val overlay = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        // The overlay intent must name this package through a package: URI.
        assertEquals("package:${app.packageName}", overlay.dataString)
        activity.findViewById<android.view.View>(R.id.btnDeviceAdmin).performClick()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun continueEndsTheFirstRunAndOpensTheLicenceScreen() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btnContinue).performClick()
        // A fresh PrefsManager reads the stored value back, so this shows the first-run flag was
        // written.
        assertFalse(PrefsManager(app).isFirstRun)
        assertEquals(LicenseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The activity must finish itself after starting the licence screen.
        assertTrue(activity.isFinishing)
    }
}
