/*
 * Runs the app as a long-lived host inside one Robolectric test. main runs that test through
 * JUnitCore and turns its result into an exit code. run opens three local servers and launches the
 * app, then keepRunning loops until its deadline. The activities list and the services map hold
 * the controllers that start, startService and keepRunning create, so later passes can destroy a
 * service by class name and tear down finished activities. Each pass first advances the main
 * looper by the real time elapsed, then drains stopped services, started services and started
 * activities, in that order.
 */
package com.galravik.kiosk

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowStatFs
import stubs.LicenseServerStub
import stubs.NtpServerStub
import stubs.WeatherServerStub

/**
 * Runs the app in Robolectric, its host here, as Android starts it: ZamuKioskApp, then the
 * manifest's launcher activity. It also does the host's part that Robolectric leaves out: starts
 * each activity and service that the app starts, stops the services it stops, and keeps the main
 * looper running in step with the clock. The stand-ins of stubs/ serve the licence, weather and
 * NTP addresses. Runs until stopped, or for -Dkiosk.seconds.
 */
@RunWith(RobolectricTestRunner::class)
class KioskHost {

    /**
     * Any failure's trace is printed, and the process exits with 0 only when the run test passed,
     * otherwise with 1.
     */
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(KioskHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    /**
     * Robolectric has already created the application when each test instance is built, so this
     * field is valid from the start.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Activities stay listed until keepRunning sees one finishing and destroys it.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Keyed by service class name, so a second start of a running service is ignored and a stop
     * can find its controller.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    @Test
    fun run() {
        // A missing property or 0 leads keepRunning to use Long.MAX_VALUE, so the host runs until
        // the process is stopped; -Dkiosk.seconds=30 ends 30 000 ms after this point.
        val seconds = System.getProperty("kiosk.seconds", "0").toLong()
        // License and weather servers use the fixed ports 8471 and 8472, while the NTP server gets
        // port 0 and reports the port it bound; use closes all three, innermost first, when run
        // returns or throws.
        LicenseServerStub(8471).use { license ->
            WeatherServerStub(8472).use { weather ->
                NtpServerStub(0).use { ntp ->
                    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
                        .putString("com.galravik.kiosk.NTP_SERVER", "127.0.0.1:${ntp.port()}")
                    reportThisMachine()
                    println("Licence stand-in on http://127.0.0.1:${license.port()}/, weather stand-in on " +
                        "http://127.0.0.1:${weather.port()}/, NTP stand-in on udp 127.0.0.1:${ntp.port()}")
                    // The NTP metadata and the machine stats are set before the launch intent
                    // starts, so they are in place when the first activity is created; the !!
                    // throws if the manifest declares no launcher activity.
                    start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
                    keepRunning(if (seconds > 0) System.currentTimeMillis() + seconds * 1000 else Long.MAX_VALUE)
                }
            }
        }
    }

    /**
     * The device reports this machine's memory and disk, which Robolectric leaves at zero.
     */
    private fun reportThisMachine() {
        // A line such as "MemTotal: 16384 kB" maps MemTotal to 16384 * 1024 = 16 777 216 bytes;
        // getValue throws if MemTotal or MemAvailable is absent, so this needs a Linux /proc.
        val memory = File("/proc/meminfo").readLines()
            .associate { it.substringBefore(':') to it.substringAfter(':').trim().substringBefore(' ').toLong() * 1024 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = memory.getValue("MemTotal")
            availMem = memory.getValue("MemAvailable")
        })
        val disk = File("/")
        // StatFs counts 4096-byte blocks, so a 500 GB disk gives about 122 million blocks; the
        // values hold only while each count fits in an Int.
        ShadowStatFs.registerStats(app.filesDir, (disk.totalSpace / 4096).toInt(), (disk.freeSpace / 4096).toInt(),
            (disk.usableSpace / 4096).toInt())
    }

    private fun keepRunning(until: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < until) {
            val now = System.currentTimeMillis()
            // idleFor runs every task due within the real milliseconds since the last pass, which
            // keeps posted delays in step with wall time in steps of about 20 ms.
            looper.idleFor(Duration.ofMillis(now - last))
            last = now
            val shadowApp = shadowOf(app)
            // generateSequence stops at the first null, so each line drains every intent queued
            // since the last pass. Stops run before starts, so a service stopped and restarted in
            // one pass is destroyed and then built anew. A stop for a service not started here
            // finds no controller and is ignored.
            generateSequence { shadowApp.nextStoppedService }.forEach { intent ->
                services.remove(intent.component?.className)?.destroy()?.also { println("Stopped ${it.get().javaClass.name}") }
            }
            generateSequence { shadowApp.nextStartedService }.forEach { startService(it) }
            generateSequence { shadowApp.nextStartedActivity }.forEach { start(it) }
            // filter copies the list, so removing from activities inside forEach is allowed;
            // finishing activities go through pause, stop and destroy in that order.
            activities.filter { it.get().isFinishing }.forEach {
                it.pause().stop().destroy()
                activities.remove(it)
            }
            Thread.sleep(20)
        }
    }

    private fun start(intent: Intent) {
        // An explicit component is used as is; otherwise resolveActivity picks the matching
        // activity.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
            ?.let { android.content.ComponentName(it.activityInfo.packageName, it.activityInfo.name) }
        // A null component also fails this check, so an unresolvable intent is only printed.
        if (component?.packageName != app.packageName) {
            println("Not in this app, left to Android: $intent")
            return
        }
        val type = Class.forName(component.className).asSubclass(Activity::class.java)
        // The resolved component is set on the intent before setup brings the activity through
        // create, start and resume to visible.
        activities.add(Robolectric.buildActivity(type, intent.setComponent(component)).setup())
        println("Started activity ${component.className}")
    }

    private fun startService(intent: Intent) {
        // Intents without an explicit component are skipped, and so are services already running.
        val name = intent.component?.className ?: return
        if (name in services) return
        val type = Class.forName(name).asSubclass(Service::class.java)
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        services[name] = Robolectric.buildService(type, intent).create().startCommand(0, 1)
        if (name == WebServerService::class.java.name) {
            println("Started service $name: web admin on http://127.0.0.1:${PrefsManager(app).webServerPort}/")
        } else {
            println("Started service $name")
        }
    }
}
