/*
 * Tests the slideshow and weather overlay by reading the Compose semantics tree of the ComposeView
 * that MainActivity puts in mediaContainer. The prefs field turns on media mode with interval 1
 * and no external media, and each test saves files through MediaPlayerService before it builds the
 * screen. shown idles the looper and walks the semantics tree. advance lets real time pass while
 * running the looper, and awaitShown alternates the two until the expected list appears or 5 s
 * pass, then asserts. The weather tests point the app at a local WeatherServerStub and check both
 * WeatherService and the overlay.
 */
package com.galravik.kiosk

import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.galravik.kiosk.ui.parseColor
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowLog
import stubs.WeatherServerStub

/**
 * The media slideshow of the kiosk screen and the weather it shows.
 */
@RunWith(RobolectricTestRunner::class)
class MediaWeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs per test before any screen is built; mediaInterval 1 keeps slide changes within the few
     * seconds the waits allow.
     */
    private val prefs = PrefsManager(app).apply {
        isFirstRun = false
        mediaMode = true
        mediaInterval = 1
        mediaIncludeExternal = false
    }

    private fun kioskScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The cast fails if media mode did not put a ComposeView first in mediaContainer.
     */
    private fun slideshow(activity: MainActivity = kioskScreen()): ComposeView =
        activity.binding.mediaContainer.getChildAt(0) as ComposeView

    /** Every text and content description that the slideshow shows. */
    private fun ComposeView.shown(): List<String> {
        // Idling first lets pending recomposition reach the tree before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        // Depth-first over the unmerged tree, so nested nodes each add their own text; the
        // slideshow tests expect an image slide to appear here by its file name.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { texts.addAll(it) }
            node.children.forEach(::walk)
        }
        walk((getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return texts
    }

    /** Compose's delays run on the real clock, so real time passes while the looper runs. */
    private fun advance(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Each step runs 20 ms of looper time and sleeps 20 ms of real time, so both clocks
            // move together; the loop ends on real time only.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Waits, at most 5 s, until the slideshow shows what is expected. */
    private fun ComposeView.awaitShown(expected: List<String>) {
        val end = System.currentTimeMillis() + 5000
        // Each failed check lets 50 ms pass before the next look.
        while (shown() != expected && System.currentTimeMillis() < end) advance(50)
        assertEquals(expected, shown())
    }

    @Test
    fun slideshowAdvancesAfterTheIntervalAndLoops() {
        MediaPlayerService(app).apply {
            saveMedia("a.jpg", byteArrayOf(1))
            saveMedia("b.jpg", byteArrayOf(2))
        }
        val view = slideshow()
        // The first image must show at once, and with loop on the show goes a, b, then back to a.
        assertEquals(listOf("a.jpg"), view.shown())
        view.awaitShown(listOf("b.jpg"))
        view.awaitShown(listOf("a.jpg"))
    }

    @Test
    fun slideshowStopsOnTheLastSlideWithoutLoop() {
        // With loop off, b.jpg must still be showing 2.5 s after it appears.
        prefs.mediaLoop = false
        MediaPlayerService(app).apply {
            saveMedia("a.jpg", byteArrayOf(1))
            saveMedia("b.jpg", byteArrayOf(2))
        }
        val view = slideshow()
        view.awaitShown(listOf("b.jpg"))
        advance(2500)
        assertEquals(listOf("b.jpg"), view.shown())
    }

    /** A silent 8 kHz mono WAV of millis, which the player reads whatever its file is named. */
    private fun wav(millis: Int): ByteArray {
        // 8000 samples a second at 2 bytes each is 16 bytes per millisecond, so wav(300) has 4800
        // data bytes and 4844 in all. The header is a 44-byte WAV header: RIFF size 36 + data, a
        // 16-byte fmt chunk with PCM format 1, one channel, 8000 Hz, byte rate 16000, block align
        // 2 and 16 bits.
        val data = 8 * millis * 2
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data).array()
    }

    @Test
    fun aSingleVideoStartsAgainAndAgainWithLoop() {
        // Here the clip ends even before the video is shown, which must not stop the show either
        MediaPlayerService(app).saveMedia("v.mp4", wav(300))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counts log lines under MediaSlideshowScreen that begin "Starting video"; at least 4
        // within 5 s means the 300 ms clip keeps restarting.
        fun starts() = ShadowLog.getLogsForTag("MediaSlideshowScreen").count { it.msg.startsWith("Starting video") }
        val end = System.currentTimeMillis() + 5000
        while (starts() < 4 && System.currentTimeMillis() < end) advance(50)
        assertTrue(starts() >= 4)
        screen.destroy() // the player stops with the screen
        // idle runs the work posted by destroy before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun slideshowStartsOverWhenItsFilesShrinkBelowTheSlideShown() {
        // Three files, with c.jpg the third. Once two are deleted and reloadContent runs, only one
        // remains, and the show must return to a.jpg.
        val media = MediaPlayerService(app).apply {
            saveMedia("a.jpg", byteArrayOf(1))
            saveMedia("b.jpg", byteArrayOf(2))
            saveMedia("c.jpg", byteArrayOf(3))
        }
        val activity = kioskScreen()
        val view = slideshow(activity)
        view.awaitShown(listOf("c.jpg"))
        media.deleteMedia("b.jpg")
        media.deleteMedia("c.jpg")
        activity.reloadContent()
        view.awaitShown(listOf("a.jpg"))
    }

    @Test
    fun noFilesShowsThePlaceholder() {
        // With no files saved, the no-files string must be among the shown texts.
        assertTrue(slideshow().shown().any { it.contains(app.getString(R.string.media_no_files)) })
    }

    @Test
    fun weatherIsReadForAKnownPlaceOnly() = runBlocking {
        WeatherServerStub(0).use { server ->
            WebTestSupport.pointServer("WEATHER_SERVER_URL", "http://127.0.0.1:${server.port()}")
            // The lowercase query "oslo" must return the name "Oslo" at -6.0, and an unknown place
            // must return null.
            val service = WeatherService(app)
            val oslo = service.getWeather("oslo")!!
            assertEquals("Oslo", oslo.locationName)
            assertEquals(-6.0, oslo.temperature, 0.01)
            // The test expects Oslo's code and day flag to give a snowflake, and code 0 at night a
            // moon.
            assertEquals("❄️", service.getWeatherIcon(oslo.weatherCode, oslo.isDay()))
            assertEquals("🌙", service.getWeatherIcon(0, false))
            assertNull(service.getWeather("Atlantis"))
        }
        // After the server closes, a port with no listener must make getWeather return null rather
        // than throw.
        WebTestSupport.pointServer("WEATHER_SERVER_URL", "http://127.0.0.1:${WebTestSupport.freePort()}")
        assertNull(WeatherService(app).getWeather("Oslo"))
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun weatherOverlayShowsOnTheSlideshowWhereItsPositionSays() {
        WeatherServerStub(0).use { server ->
            WebTestSupport.pointServer("WEATHER_SERVER_URL", "http://127.0.0.1:${server.port()}")
            // All weather prefs are set before the slideshow is built, so the overlay starts with
            // them.
            prefs.weatherEnabled = true
            prefs.weatherLocation = "Madrid"
            prefs.weatherPosition = "bottom_right"
            prefs.weatherSize = 100
            val view = slideshow()
            val end = System.currentTimeMillis() + 10_000
            // Weather arrives asynchronously, so the test waits up to 10 s for "15°C".
            while (view.shown().none { it == "15°C" } && System.currentTimeMillis() < end) advance(50)
            assertTrue(view.shown().containsAll(listOf("15°C", "Clear sky", "Madrid")))
            val root = view.getChildAt(0) as ViewRootForTest
            root.measureAndLayoutForTest() // Robolectric draws no frames, where Compose would lay out
            // With bottom_right, the temperature's bounds must start at or past the middle of the
            // root in both axes; in a 1000 × 2000 root, left must be at least 500 and top at least
            // 1000.
            val size = root.semanticsOwner.unmergedRootSemanticsNode.size
            val temperature = root.semanticsOwner.getAllSemanticsNodes(false)
                .single { it.config.getOrNull(SemanticsProperties.Text)?.first()?.text == "15°C" }.boundsInRoot
            assertTrue(temperature.left >= size.width / 2 && temperature.top >= size.height / 2)
        }
    }

    @Test
    fun weatherIsFetchedAgainWhenItsUpdateIntervalChanges() {
        // Not opened with use, because the test closes this server midway to make the next fetch
        // fail.
        val server = WeatherServerStub(0)
        WebTestSupport.pointServer("WEATHER_SERVER_URL", "http://127.0.0.1:${server.port()}")
        prefs.weatherEnabled = true
        prefs.weatherLocation = "Madrid"
        val activity = kioskScreen()
        val view = slideshow(activity)
        val end = System.currentTimeMillis() + 10_000
        while ("15°C" !in view.shown() && System.currentTimeMillis() < end) advance(50)
        assertTrue("15°C" in view.shown())
        server.close() // the next fetch fails, which hides the overlay
        // Changing the update interval and calling onSettingsChanged must trigger a fresh fetch,
        // and the failed fetch must remove "15°C" within 5 s.
        prefs.weatherUpdateInterval = 15
        activity.onSettingsChanged()
        val gone = System.currentTimeMillis() + 5000
        while ("15°C" in view.shown() && System.currentTimeMillis() < gone) advance(50)
        assertFalse("15°C" in view.shown())
    }

    @Test
    fun parseColorReadsHexAndFallsBack() {
        // Six hex digits give opaque RGB and eight give ARGB, with or without a leading #.
        // "transparent" and "" give Transparent, and a wrong length or a bad digit gives the
        // fallback passed second.
        assertEquals(Color(0xFF112233), parseColor("#112233"))
        assertEquals(Color(0xCC000000), parseColor("CC000000"))
        assertEquals(Color.Transparent, parseColor("transparent"))
        assertEquals(Color.Transparent, parseColor(""))
        assertEquals(Color.Red, parseColor("#12345", Color.Red))
        assertEquals(Color.Red, parseColor("#GGGGGG", Color.Red))
    }
}
