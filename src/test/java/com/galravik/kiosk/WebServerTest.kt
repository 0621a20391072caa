/*
 * Runs the kiosk's web admin server through WebTestSupport and calls its routes over HTTP on
 * 127.0.0.1. Each test checks status codes and the JSON fields the admin page reads. Logging in
 * yields a token that WebTestSupport keeps and sends with later requests. Tests change
 * PrefsManager, Robolectric shadows or a live MainActivity and read the effect through the routes,
 * or call a route and check the resulting state. NTP and weather lookups are aimed at local stubs
 * through pointServer, and the server is closed after every test.
 */
package com.galravik.kiosk

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.NtpServerStub
import stubs.WeatherServerStub

/**
 * The web admin's routes, over HTTP on 127.0.0.1, as the admin page's script reads them.
 */
@RunWith(RobolectricTestRunner::class)
class WebServerTest {
    /**
     * Each test gets its own WebTestSupport with its prefs; stop() closes it after the test.
     */
    private val web = WebTestSupport()
    private val prefs = web.prefs

    @After
    fun stop() = web.close()

    /**
     * Clears the first-run flag and launches MainActivity, so routes that act on the kiosk screen
     * have a live activity.
     */
    private fun kioskScreen(): MainActivity {
        prefs.isFirstRun = false
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Fakes device ownership through the DevicePolicyManager shadow. The tests below expect
     * several routes to answer 403 until this is done.
     */
    private fun becomeDeviceOwner() {
        shadowOf(web.app.getSystemService(DevicePolicyManager::class.java))
            .setDeviceOwner(ComponentName(web.app, KioskDeviceAdminReceiver::class.java))
    }

    /**
     * Registers a package with one activity named <package>.Main. Its MAIN filter carries the
     * given categories plus DEFAULT, so launcher and home queries can find it.
     */
    private fun installApp(packageName: String, vararg categories: String) {
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(web.app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; name = packageName }
        })
        shadowOf(web.app.packageManager).addActivityIfNotPresent(component)
        shadowOf(web.app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            categories.forEach { addCategory(it) }
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    @Test
    fun loginHandsOutATokenThatEveryApiRouteNeeds() {
        // The login page must not contain 2580, the password the login below accepts.
        val loginPage = web.request("GET", "/").text
        assertTrue(loginPage.contains("loginForm"))
        assertFalse(loginPage.contains("2580"))
        // Before login an API route answers 401. A wrong password also gets 401 with an error
        // field, and a body without a password gets 400.
        assertEquals(401, web.request("GET", "/api/status").status)
        val wrong = web.request("POST", "/api/login", """{"password":"1111"}""")
        assertEquals(401, wrong.status)
        assertTrue(wrong.json.has("error"))
        assertEquals(400, web.request("POST", "/api/login", "{}").status)

        // login() stores the token in web.token for later requests. A successful login must also
        // set adminFirstConnect.
        val token = web.login()
        assertTrue(prefs.adminFirstConnect)
        assertEquals(200, web.request("GET", "/api/status").status)
        // With the stored token cleared, the same token passed as a token query parameter is
        // accepted.
        web.token = null
        assertEquals(200, web.request("GET", "/api/status?token=$token").status)
        web.token = token
        // Logout revokes the token, so the next call with it answers 401.
        web.request("POST", "/api/logout")
        assertEquals(401, web.request("GET", "/api/status").status)
    }

    @Test
    fun pagesAndScreenshotNeedTheToken() {
        assertEquals(401, web.request("GET", "/admin").status)
        // The login reply's cookie opens the pages, so the token needs no place in their URL
        val cookie = web.request("POST", "/api/login", """{"password":"2580"}""").cookie
        assertEquals(HtmlTemplates.ADMIN_HTML, web.request("GET", "/admin", cookie = cookie).text)
        web.login()
        // After login the stored token opens /admin and /live, which serve the templates
        // unchanged.
        assertEquals(HtmlTemplates.ADMIN_HTML, web.request("GET", "/admin").text)
        assertEquals(HtmlTemplates.LIVE_VIEW_HTML, web.request("GET", "/live").text)
        prefs.isFirstRun = false
        // Creating and destroying MainActivity leaves no live kiosk screen, so the screenshot
        // route answers 503. With a live screen it returns image/png, checked by the first four
        // bytes of the PNG signature.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        assertEquals(503, web.request("GET", "/api/screenshot").status)
        kioskScreen()
        val shot = web.request("GET", "/api/screenshot")
        assertEquals("image/png", shot.type)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), shot.bytes.copyOf(4))
    }

    @Test
    fun settingsAreReadAndWrittenThroughPrefsManager() {
        web.login()
        // A single POST carries several fields, and each named key must land in PrefsManager.
        val saved = web.request("POST", "/api/settings",
            """{"kioskUrl":"https://example.org/","brightness":30,"mediaMode":true,"weatherLocation":"Oslo","webPassword":"9999"}""")
        assertTrue(saved.json.getBoolean("success"))
        assertEquals("https://example.org/", prefs.kioskUrl)
        assertTrue(prefs.mediaMode)
        assertTrue(prefs.verifyWebPassword("9999"))
        val settings = web.request("GET", "/api/settings").json
        assertEquals(30, settings.getInt("brightness"))
        assertTrue(settings.getBoolean("mediaMode"))
        assertEquals("Oslo", settings.getString("weatherLocation"))
        // The web password can be set through this route but is not returned by GET /api/settings.
        assertFalse(settings.has("webPassword"))

        web.request("POST", "/api/language", """{"language":"de"}""")
        assertEquals("de", prefs.appLanguage)
        // The export text is fed straight back to import. After resetAll the kiosk URL must come
        // back, and a body that is not JSON gets 400.
        val exported = web.request("GET", "/api/config/export").text
        prefs.resetAll()
        web.request("POST", "/api/config/import", exported)
        assertEquals("https://example.org/", prefs.kioskUrl)
        assertEquals(400, web.request("POST", "/api/config/import", "not json").status)
    }

    @Test
    fun brightnessRotationAndReloadReachTheKioskScreen() {
        val activity = kioskScreen()
        web.login()
        // The reply echoes the applied level. A level of 40 must reach the live window as a
        // screenBrightness of 0.4.
        assertEquals(40, web.request("POST", "/api/brightness", """{"brightness":40}""").json.getInt("brightness"))
        assertEquals(40, prefs.brightness)
        assertEquals(0.4f, activity.window.attributes.screenBrightness, 0.001f)
        // The rotation name must become SCREEN_ORIENTATION_LANDSCAPE on the activity and be stored
        // as the string landscape.
        web.request("POST", "/api/rotation", """{"rotation":"landscape"}""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals("landscape", prefs.screenRotation)
        assertEquals(400, web.request("POST", "/api/brightness", "{}").status)
        assertTrue(web.request("POST", "/api/reload").json.getBoolean("success"))
    }

    @Test
    fun deviceFactsHaveTheShapeThePageReads() {
        web.login()
        val status = web.request("GET", "/api/status").json
        // Each key is passed as the failure message, so a missing field names itself.
        listOf("battery", "network", "deviceOwner", "uptime", "ipAddress").forEach { assertTrue(it, status.has(it)) }
        assertTrue(status.getJSONObject("battery").has("plugged"))
        val hardware = web.request("GET", "/api/hardware").json
        assertEquals(35, hardware.getJSONObject("android").getInt("sdk"))
        assertTrue(hardware.getJSONObject("display").getInt("width") > 0)
        assertTrue(web.request("GET", "/api/memory").json.has("availableMB"))
        assertTrue(web.request("POST", "/api/memory/cleanup").json.getBoolean("success"))
        assertTrue(web.request("GET", "/api/time/info").json.has("timezone"))
    }

    @Test
    fun timeIsSetOnlyAsDeviceOwner() {
        web.login()
        // Without a device owner, setting the time answers 403. The empty body still gets 400
        // while the device is not owner, so the body is checked before ownership.
        assertEquals(403, web.request("POST", "/api/time/sync", """{"timestamp":1700000000000}""").status)
        assertEquals(400, web.request("POST", "/api/time/sync", "{}").status)
        becomeDeviceOwner()
        // NtpServerStub(0) listens on a free port, and pointServer makes the NTP route query it.
        // The returned time must be within five seconds of the local clock.
        NtpServerStub(0).use { ntp ->
            WebTestSupport.pointServer("NTP_SERVER", "127.0.0.1:${ntp.port()}")
            val answer = web.request("POST", "/api/time/ntp").json
            assertTrue(Math.abs(answer.getLong("time") - System.currentTimeMillis()) < 5000)
        }
        // When pointed at a port nothing listens on, the NTP query fails and the route answers
        // 502.
        WebTestSupport.pointServer("NTP_SERVER", "127.0.0.1:${WebTestSupport.freePort()}")
        assertEquals(502, web.request("POST", "/api/time/ntp").status)
    }

    @Test
    fun emergencyExitTurnsTheKioskRestrictionsOff() {
        prefs.kioskMode = true
        prefs.pinAppToScreen = true
        web.login()
        // Reboot needs a device owner, but emergency exit does not. It must clear kioskMode and
        // pinAppToScreen.
        assertEquals(403, web.request("POST", "/api/reboot").status)
        web.request("POST", "/api/emergency-exit")
        assertFalse(prefs.kioskMode)
        assertFalse(prefs.pinAppToScreen)
    }

    @Test
    fun appsAreListedStartedAndInstalled() {
        installApp("org.example.player", Intent.CATEGORY_LAUNCHER)
        installApp("org.example.home", Intent.CATEGORY_HOME)
        web.login()
        // The player app, which has a LAUNCHER filter, must come first in the list.
        val apps = web.request("GET", "/api/apps").json.getJSONArray("apps")
        assertEquals("org.example.player", apps.getJSONObject(0).getString("packageName"))
        // With no external app stored, start answers 400. With the player stored, start launches
        // that package. A stored package that is not installed gives 404, and so does uninstalling
        // it.
        assertEquals(400, web.request("POST", "/api/app/start").status)
        prefs.externalAppPackage = "org.example.player"
        assertTrue(web.request("POST", "/api/app/start").json.getBoolean("success"))
        assertEquals("org.example.player", shadowOf(web.app).nextStartedActivity.component?.packageName)
        prefs.externalAppPackage = "org.example.gone"
        assertEquals(404, web.request("POST", "/api/app/start").status)
        assertEquals(404, web.request("POST", "/api/app/uninstall", """{"packageName":"org.example.gone"}""").status)

        // The HOME app must be listed among the launchers, but making it the default needs a
        // device owner.
        val launchers = web.request("GET", "/api/launchers").json.getJSONArray("launchers")
        assertTrue((0 until launchers.length()).any { launchers.getJSONObject(it).getString("packageName") == "org.example.home" })
        assertEquals(403, web.request("POST", "/api/launcher/set", """{"packageName":"org.example.home"}""").status)

        // A multipart body with only its closing boundary and no file part answers 400. A real
        // file part must open one package installer session.
        assertEquals(400, web.request("POST", "/api/upload/apk", "--x--\r\n", "multipart/form-data; boundary=x").status)
        assertTrue(web.multipart("/api/upload/apk", "app.apk", "APK").json.getBoolean("success"))
        assertEquals(1, web.app.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun launcherSetTwiceLeavesTheSecondAsDefault() {
        // Both apps handle HOME and the device is owner, so the second set call must replace the
        // first as default.
        installApp("org.example.home", Intent.CATEGORY_HOME)
        installApp("org.example.other", Intent.CATEGORY_HOME)
        becomeDeviceOwner()
        web.login()
        web.request("POST", "/api/launcher/set", """{"packageName":"org.example.home"}""")
        assertTrue(web.request("POST", "/api/launcher/set", """{"packageName":"org.example.other"}""").json.getBoolean("success"))
        val default = web.request("GET", "/api/launchers").json.getJSONObject("defaultLauncher")
        assertEquals("org.example.other", default.getString("packageName"))
    }

    @Test
    fun certificateIsGeneratedAndHttpsFollowsTheSetting() {
        web.login()
        assertFalse(web.request("GET", "/api/certificate/info").json.getBoolean("hasCertificate"))
        web.request("POST", "/api/certificate/generate")
        val info = web.request("GET", "/api/certificate/info").json
        assertTrue(info.getBoolean("hasCertificate"))
        // The certificate info text must include a SHA-256 line.
        assertTrue(info.getString("info").contains("SHA-256"))

        // The server's certificate is generated by itself, so the test sets a trust-all socket
        // factory and hostname verifier as the process-wide HttpsURLConnection defaults.
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(trustAll), null)
        }.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier { _, _ -> true }
        // HTTPS listens on the HTTP port plus one while httpsEnabled is true. Turning it off must
        // close that port, so a plain socket connect there fails.
        val https = "https://127.0.0.1:${web.port + 1}"
        web.request("POST", "/api/settings", """{"httpsEnabled":true}""")
        assertTrue(web.request("GET", "/", base = https).text.contains("loginForm"))
        web.request("POST", "/api/settings", """{"httpsEnabled":false}""")
        assertTrue(runCatching { Socket("127.0.0.1", web.port + 1).close() }.isFailure)
        // After delete, the info route must report no certificate again.
        assertTrue(web.request("POST", "/api/certificate/delete").json.getBoolean("success"))
        assertFalse(web.request("GET", "/api/certificate/info").json.getBoolean("hasCertificate"))
    }

    @Test
    fun licenceAnswersFromLicenseManager() {
        web.login()
        val license = web.request("GET", "/api/license").json
        // With no licence stored, the reply must still carry the company and device count fields
        // the page reads.
        assertFalse(license.getBoolean("hasLicense"))
        listOf("company", "devicesUsed", "devicesMax", "devicesFree").forEach { assertTrue(license.has(it)) }
    }

    @Test
    fun mediaIsUploadedListedServedAndDeleted() {
        web.login()
        // The upload is stored under its own name. The .jpg file is typed as image, and its 8
        // bytes format as "8 B".
        assertEquals(200, web.multipart("/api/media/upload", "sunset.jpg", "JPEGDATA").status)
        val media = web.request("GET", "/api/media").json
        assertEquals(1, media.getInt("count"))
        val file = media.getJSONArray("files").getJSONObject(0)
        assertEquals("image", file.getString("type"))
        assertEquals("8 B", file.getString("sizeFormatted"))
        // The file route serves the raw bytes. An unknown name gives 404, a delete without a name
        // gives 400, and a second delete of the same file gives 404.
        assertEquals("JPEGDATA", web.request("GET", "/api/media/file/sunset.jpg").text)
        assertEquals(404, web.request("GET", "/api/media/file/none.jpg").status)
        assertEquals(400, web.request("POST", "/api/media/delete", "{}").status)
        assertTrue(web.request("POST", "/api/media/delete", """{"name":"sunset.jpg"}""").json.getBoolean("success"))
        assertEquals(404, web.request("POST", "/api/media/delete", """{"name":"sunset.jpg"}""").status)
        web.multipart("/api/media/upload", "a.mp4", "x")
        // delete-all returns how many files it removed, here the single .mp4 left.
        assertEquals(1, web.request("POST", "/api/media/delete-all").json.getInt("count"))
    }

    @Test
    fun weatherLocationIsVerified() {
        // The weather stub on a free port answers the lookups. Berlin must verify with icon
        // wi-cloudy and Atlantis must not, while an empty location gets 400.
        WeatherServerStub(0).use { weather ->
            WebTestSupport.pointServer("WEATHER_SERVER_URL", "http://127.0.0.1:${weather.port()}/")
            web.login()
            val berlin = web.request("GET", "/api/weather/verify?location=Berlin").json
            assertTrue(berlin.getBoolean("success"))
            assertEquals("wi-cloudy", berlin.getJSONObject("weather").getString("iconClass"))
            assertEquals("Berlin", berlin.getJSONObject("weather").getString("location"))
            assertFalse(web.request("GET", "/api/weather/verify?location=Atlantis").json.getBoolean("success"))
            assertEquals(400, web.request("GET", "/api/weather/verify?location=").status)
        }
    }

    @Test
    fun aThrownErrorAnswersAsJson500() {
        web.login()
        // A string where a number is expected makes the handler fail. The server must answer 500
        // with an error field in JSON.
        val answer = web.request("POST", "/api/time/sync", """{"timestamp":"soon"}""")
        assertEquals(500, answer.status)
        assertTrue(answer.json.has("error"))
    }
}
