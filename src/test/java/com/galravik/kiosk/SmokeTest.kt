package com.galravik.kiosk

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun mainScreenLoadsKioskUrl() {
        val prefs = PrefsManager(RuntimeEnvironment.getApplication())
        prefs.isFirstRun = false
        prefs.kioskUrl = "https://example.org/"
        prefs.webServerEnabled = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("https://example.org/", shadowOf(activity.binding.webView).lastLoadedUrl)
    }
}
