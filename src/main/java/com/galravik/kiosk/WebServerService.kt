package com.galravik.kiosk

import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.forEachPart
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.network.tls.certificates.saveToFile
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Foreground service running the web admin server (Ktor) on PrefsManager.webServerPort. Every
 * route but the login page and /api/login needs a token handed out by /api/login.
 */
class WebServerService : Service() {

    companion object {
        private const val TAG = "WebServerService"
        private const val NOTIFICATION_ID = 2424
        private const val CERT_ALIAS = "kiosk"
        private const val CERT_PASSWORD = "kiosk"

        @Volatile
        var isRunning = false
            private set

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, WebServerService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WebServerService::class.java))
        }

        /**
         * The device's first non-loopback IPv4 address, or null without a network.
         */
        fun getDeviceIp(): String? = try {
            NetworkInterface.getNetworkInterfaces().toList()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                ?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    lateinit var prefs: PrefsManager
    lateinit var mediaService: MediaPlayerService
    private lateinit var licenseManager: LicenseManager
    private lateinit var weatherService: WeatherService
    private lateinit var memoryManager: MemoryManager
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private var server: ApplicationEngine? = null

    private val certificateFile: File get() = File(filesDir, "server_certificate.jks")
    private val adminComponent: ComponentName get() = ComponentName(this, KioskDeviceAdminReceiver::class.java)
    private val devicePolicyManager: DevicePolicyManager get() = getSystemService(DevicePolicyManager::class.java)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = PrefsManager(this)
        mediaService = MediaPlayerService(this)
        licenseManager = LicenseManager(this)
        weatherService = WeatherService(this)
        memoryManager = MemoryManager(this, scope)
        startForeground(NOTIFICATION_ID, buildNotification())
        server = embeddedServer(CIO, port = prefs.webServerPort, host = "0.0.0.0", module = ApplicationSetup(this))
            .start(wait = false)
        applyHttps()
        isRunning = true
        android.util.Log.i(TAG, "Web admin listening on port ${prefs.webServerPort}")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        isRunning = false
        server?.stop(100, 1000)
        HttpsServer.stop()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Serves HTTPS on the next port while httpsEnabled is on and a certificate exists.
     */
    private fun applyHttps() {
        HttpsServer.stop()
        if (prefs.httpsEnabled && certificateFile.exists()) {
            HttpsServer.start(certificateFile, CERT_PASSWORD.toCharArray(), prefs.webServerPort + 1, prefs.webServerPort)
        }
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, ZamuKioskApp.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.notification_admin_running))
            .setContentText(getString(R.string.notification_admin_port, prefs.webServerPort))
            .setOngoing(true)
            .build()

    // ── Helpers ──────────────────────────────────────────────────

    suspend fun respondJson(call: ApplicationCall, json: String, status: HttpStatusCode = HttpStatusCode.OK) {
        call.respondText(json, ContentType.Application.Json, status)
    }

    private suspend fun respondJson(call: ApplicationCall, json: JSONObject, status: HttpStatusCode = HttpStatusCode.OK) =
        respondJson(call, json.toString(), status)

    private suspend fun respondError(call: ApplicationCall, status: HttpStatusCode, message: String) =
        respondJson(call, JSONObject().put("success", false).put("error", message), status)

    private suspend fun respondSuccess(call: ApplicationCall, message: String? = null) =
        respondJson(call, JSONObject().put("success", true).apply { message?.let { put("message", it) } })

    private fun tokenOf(call: ApplicationCall): String? =
        call.request.header("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
            ?: call.request.queryParameters["token"]

    /**
     * True for a live token; otherwise answers 401 and returns false.
     */
    private suspend fun authorized(call: ApplicationCall): Boolean {
        if (tokenOf(call)?.let { it in tokens } == true) return true
        respondError(call, HttpStatusCode.Unauthorized, "Unauthorized")
        return false
    }

    /**
     * Pages also take the token from the cookie that login sets, so that it never stands in a URL.
     */
    private suspend fun pageAuthorized(call: ApplicationCall): Boolean =
        call.request.cookies["token"]?.let { it in tokens } == true || authorized(call)

    /**
     * The request's JSON body, or null after answering 400 when it is not a JSON object.
     */
    private suspend fun jsonBody(call: ApplicationCall): JSONObject? = try {
        JSONObject(call.receiveText())
    } catch (e: Exception) {
        respondError(call, HttpStatusCode.BadRequest, "Invalid JSON")
        null
    }

    /**
     * The body's non-empty string field, or null after answering 400 for a bad body or an empty
     * field.
     */
    private suspend fun requiredString(call: ApplicationCall, field: String): String? {
        val value = jsonBody(call)?.optString(field) ?: return null
        if (value.isEmpty()) respondError(call, HttpStatusCode.BadRequest, "$field required")
        return value.ifEmpty { null }
    }

    /**
     * Runs block on the main thread with the running kiosk screen; null when there is none.
     */
    private suspend fun <T> onKioskScreen(block: (MainActivity) -> T): T? {
        val result = CompletableDeferred<T?>()
        Handler(Looper.getMainLooper()).post {
            try {
                result.complete(MainActivity.current?.let(block))
            } catch (e: Exception) {
                result.completeExceptionally(e)
            }
        }
        return withTimeoutOrNull(10_000) { result.await() }
    }

    private fun isDeviceOwner(): Boolean = devicePolicyManager.isDeviceOwnerApp(packageName)

    private fun appJson(name: CharSequence, packageName: String, nameKey: String = "name") =
        JSONObject().put(nameKey, name.toString()).put("packageName", packageName)

    // ── Login ────────────────────────────────────────────────────

    suspend fun handleLogin(call: ApplicationCall) {
        val body = jsonBody(call) ?: return
        val password = body.optString("password")
        if (password.isEmpty()) return respondError(call, HttpStatusCode.BadRequest, "Password required")
        if (!prefs.verifyWebPassword(password)) {
            return respondError(call, HttpStatusCode.Unauthorized, "Wrong password")
        }
        val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens.add(token)
        if (!prefs.adminFirstConnect) prefs.adminFirstConnect = true
        call.response.cookies.append("token", token, path = "/", httpOnly = true, extensions = mapOf("SameSite" to "Strict"))
        respondJson(call, JSONObject().put("success", true).put("token", token))
    }

    suspend fun handleLogout(call: ApplicationCall) {
        if (!authorized(call)) return
        tokens.remove(tokenOf(call))
        respondSuccess(call)
    }

    // ── Pages and screenshot ─────────────────────────────────────

    suspend fun handleAdminPage(call: ApplicationCall) {
        if (!pageAuthorized(call)) return
        call.respondText(HtmlTemplates.ADMIN_HTML, ContentType.Text.Html)
    }

    suspend fun handleLivePage(call: ApplicationCall) {
        if (!pageAuthorized(call)) return
        call.respondText(HtmlTemplates.LIVE_VIEW_HTML, ContentType.Text.Html)
    }

    suspend fun handleScreenshot(call: ApplicationCall) {
        if (!authorized(call)) return
        if (!prefs.screenCaptureEnabled) return respondError(call, HttpStatusCode.Forbidden, "Screen capture disabled")
        val bitmap = onKioskScreen { it.captureScreen() }
            ?: return respondError(call, HttpStatusCode.ServiceUnavailable, "Kiosk screen not running")
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        call.respondBytes(png, ContentType.Image.PNG)
    }

    // ── Settings and config ──────────────────────────────────────

    private fun isMediaOrWeatherKey(key: String) = key.startsWith("media") || key.startsWith("weather")

    suspend fun handleGetSettings(call: ApplicationCall) {
        if (!authorized(call)) return
        val settings = JSONObject(prefs.toMap())
        // toMap holds no media or weather keys; the admin page reads them from toJson's names
        val exported = JSONObject(prefs.toJson())
        exported.keys().asSequence().filter(::isMediaOrWeatherKey).forEach { settings.put(it, exported.get(it)) }
        respondJson(call, settings)
    }

    suspend fun handleSetSettings(call: ApplicationCall) {
        if (!authorized(call)) return
        val body = jsonBody(call) ?: return
        prefs.fromMap(body.keys().asSequence().associateWith { body.get(it) })
        // fromMap knows no media or weather keys; fromJson applies those
        val mediaAndWeather = body.keys().asSequence().filter(::isMediaOrWeatherKey).toList().toTypedArray()
        if (mediaAndWeather.isNotEmpty()) prefs.fromJson(JSONObject(body, mediaAndWeather).toString())
        applyHttps()
        onKioskScreen { it.onSettingsChanged() }
        respondSuccess(call)
    }

    suspend fun handleSetLanguage(call: ApplicationCall) {
        if (!authorized(call)) return
        val language = requiredString(call, "language") ?: return
        prefs.appLanguage = language
        onKioskScreen { it.recreate() }
        respondSuccess(call)
    }

    suspend fun handleConfigExport(call: ApplicationCall) {
        if (!authorized(call)) return
        respondJson(call, prefs.toJson())
    }

    suspend fun handleConfigImport(call: ApplicationCall) {
        if (!authorized(call)) return
        val body = jsonBody(call) ?: return
        val imported = prefs.fromJson(body.toString())
        applyHttps()
        onKioskScreen { it.onSettingsChanged() }
        if (imported) respondSuccess(call) else respondError(call, HttpStatusCode.BadRequest, "Invalid config")
    }

    // ── Screen ───────────────────────────────────────────────────

    suspend fun handleSetBrightness(call: ApplicationCall) {
        if (!authorized(call)) return
        val body = jsonBody(call) ?: return
        if (!body.has("brightness")) return respondError(call, HttpStatusCode.BadRequest, "Brightness required")
        prefs.brightness = body.optInt("brightness")
        onKioskScreen { it.applyBrightness() }
        respondJson(call, JSONObject().put("success", true).put("brightness", prefs.brightness))
    }

    suspend fun handleSetRotation(call: ApplicationCall) {
        if (!authorized(call)) return
        val rotation = requiredString(call, "rotation") ?: return
        prefs.screenRotation = rotation
        onKioskScreen { it.applyRotation() }
        respondSuccess(call)
    }

    suspend fun handleReload(call: ApplicationCall) {
        if (!authorized(call)) return
        onKioskScreen { it.reloadContent() }
        respondSuccess(call)
    }

    // ── Device facts ─────────────────────────────────────────────

    suspend fun handleStatus(call: ApplicationCall) {
        if (!authorized(call)) return
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val plugged = (batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
        val connectivity = getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        val type = when {
            capabilities == null -> "None"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
            else -> "Other"
        }
        respondJson(call, JSONObject()
            .put("battery", JSONObject().put("level", if (level >= 0) level * 100 / scale else -1).put("plugged", plugged))
            .put("network", JSONObject().put("connected", capabilities != null).put("type", type))
            .put("deviceOwner", isDeviceOwner())
            .put("uptime", SystemClock.elapsedRealtime())
            .put("ipAddress", getDeviceIp() ?: JSONObject.NULL))
    }

    suspend fun handleHardware(call: ApplicationCall) {
        if (!authorized(call)) return
        val memory = ActivityManager.MemoryInfo().also { getSystemService(ActivityManager::class.java).getMemoryInfo(it) }
        val stat = StatFs(filesDir.absolutePath)
        val display = resources.displayMetrics
        respondJson(call, JSONObject()
            .put("memory", JSONObject().put("availableRam", memory.availMem).put("totalRam", memory.totalMem))
            .put("storage", JSONObject().put("free", stat.availableBytes).put("total", stat.totalBytes))
            .put("device", JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL))
            .put("android", JSONObject().put("version", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT))
            .put("display", JSONObject().put("width", display.widthPixels).put("height", display.heightPixels)))
    }

    private fun memoryJson(): JSONObject {
        val status = memoryManager.getMemoryStatus()
        return JSONObject()
            .put("totalMB", status.totalMB)
            .put("availableMB", status.availableMB)
            .put("usedMB", status.usedMB)
            .put("availablePercent", status.availablePercent)
            .put("isLowMemory", status.isLowMemory)
            .put("caches", JSONObject(memoryManager.getCacheSizes()))
    }

    suspend fun handleMemory(call: ApplicationCall) {
        if (!authorized(call)) return
        respondJson(call, memoryJson())
    }

    suspend fun handleMemoryCleanup(call: ApplicationCall) {
        if (!authorized(call)) return
        memoryManager.performCleanup()
        respondJson(call, memoryJson().put("success", true))
    }

    suspend fun handleTimeInfo(call: ApplicationCall) {
        if (!authorized(call)) return
        val now = Date()
        respondJson(call, JSONObject()
            .put("deviceTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now))
            .put("timezone", TimeZone.getDefault().id)
            .put("timestamp", now.time))
    }

    suspend fun handleTimeSync(call: ApplicationCall) {
        if (!authorized(call)) return
        val body = jsonBody(call) ?: return
        if (!body.has("timestamp")) return respondError(call, HttpStatusCode.BadRequest, "Timestamp required")
        setDeviceTime(call, body.getLong("timestamp"), JSONObject())
    }

    private suspend fun setDeviceTime(call: ApplicationCall, time: Long, answer: JSONObject) {
        if (!isDeviceOwner()) return respondError(call, HttpStatusCode.Forbidden, "Device owner required")
        val set = devicePolicyManager.setTime(adminComponent, time)
        respondJson(call, answer.put("success", set).put("time", time))
    }

    /**
     * Asks the NTP server of the manifest meta-data NTP_SERVER ("host:port") for the time and
     * sets the device clock to it.
     */
    suspend fun handleNtpSync(call: ApplicationCall) {
        if (!authorized(call)) return
        val server = ZamuKioskApp.serverAddress(this, "NTP_SERVER")
        val time = withContext(Dispatchers.IO) {
            try {
                queryNtp(server.substringBeforeLast(':'), server.substringAfterLast(':', "123").toInt())
            } catch (e: Exception) {
                android.util.Log.w(TAG, "NTP $server failed: ${e.message}")
                null
            }
        } ?: return respondError(call, HttpStatusCode.BadGateway, "NTP server $server not reachable")
        setDeviceTime(call, time, JSONObject().put("server", server).put("offset", time - System.currentTimeMillis()))
    }

    private fun queryNtp(host: String, port: Int): Long {
        DatagramSocket().use { socket ->
            socket.soTimeout = 5000
            val request = ByteArray(48).also { it[0] = 0x1B } // version 3, client mode
            val sentAt = System.currentTimeMillis()
            socket.send(DatagramPacket(request, request.size, InetAddress.getByName(host), port))
            val reply = DatagramPacket(ByteArray(48), 48)
            socket.receive(reply)
            val roundTrip = System.currentTimeMillis() - sentAt
            val data = reply.data
            val seconds = (40..43).fold(0L) { acc, i -> (acc shl 8) or (data[i].toLong() and 0xFF) }
            val fraction = (44..47).fold(0L) { acc, i -> (acc shl 8) or (data[i].toLong() and 0xFF) }
            val ntpToUnixSeconds = 2_208_988_800L
            return (seconds - ntpToUnixSeconds) * 1000 + fraction * 1000 / 0x1_0000_0000L + roundTrip / 2
        }
    }

    // ── Device control ───────────────────────────────────────────

    suspend fun handleReboot(call: ApplicationCall) {
        if (!authorized(call)) return
        if (!isDeviceOwner()) return respondError(call, HttpStatusCode.Forbidden, "Device owner required")
        respondSuccess(call, "Rebooting")
        devicePolicyManager.reboot(adminComponent)
    }

    suspend fun handleEmergencyExit(call: ApplicationCall) {
        if (!authorized(call)) return
        prefs.kioskMode = false
        prefs.pinAppToScreen = false
        prefs.externalAppMode = false
        prefs.showStatusBar = true
        onKioskScreen { it.onSettingsChanged() }
        respondSuccess(call, "All kiosk restrictions are off")
    }

    // ── Apps ─────────────────────────────────────────────────────

    suspend fun handleApps(call: ApplicationCall) {
        if (!authorized(call)) return
        val pm = packageManager
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .filter { it.activityInfo.packageName != packageName }
            .sortedWith(ResolveLabelComparator(pm))
            .distinctBy { it.activityInfo.packageName }
            .map { appJson(it.loadLabel(pm), it.activityInfo.packageName) }
        respondJson(call, JSONObject().put("apps", JSONArray(apps)))
    }

    suspend fun handleInstalledApps(call: ApplicationCall) {
        if (!authorized(call)) return
        val pm = packageManager
        val apps = pm.getInstalledApplications(0)
            .sortedWith(ApplicationLabelComparator(pm))
            .map { appJson(pm.getApplicationLabel(it), it.packageName) }
        respondJson(call, JSONObject().put("apps", JSONArray(apps)))
    }

    private fun startExternalApp(): Boolean {
        val intent = packageManager.getLaunchIntentForPackage(prefs.externalAppPackage) ?: return false
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    private fun stopExternalApp() {
        getSystemService(ActivityManager::class.java).killBackgroundProcesses(prefs.externalAppPackage)
    }

    private suspend fun respondAppAction(call: ApplicationCall, action: () -> Boolean) {
        if (!authorized(call)) return
        if (prefs.externalAppPackage.isEmpty()) return respondError(call, HttpStatusCode.BadRequest, "No app selected")
        if (!action()) return respondError(call, HttpStatusCode.NotFound, getString(R.string.error_app_not_found))
        respondSuccess(call)
    }

    suspend fun handleAppStart(call: ApplicationCall) = respondAppAction(call) { startExternalApp() }

    suspend fun handleAppStop(call: ApplicationCall) = respondAppAction(call) { stopExternalApp(); true }

    suspend fun handleAppRestart(call: ApplicationCall) = respondAppAction(call) { stopExternalApp(); startExternalApp() }

    private fun statusIntent(action: String) = PendingIntent.getBroadcast(
        this, 0, Intent(action).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    ).intentSender

    suspend fun handleAppUninstall(call: ApplicationCall) {
        if (!authorized(call)) return
        val target = requiredString(call, "packageName") ?: return
        try {
            packageManager.getPackageInfo(target, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return respondError(call, HttpStatusCode.NotFound, getString(R.string.error_app_not_found))
        }
        packageManager.packageInstaller.uninstall(target, statusIntent("$packageName.UNINSTALL"))
        respondSuccess(call, "Uninstalling $target")
    }

    suspend fun handleUploadApk(call: ApplicationCall) {
        if (!authorized(call)) return
        val apkFile = Ref.ObjectRef<File?>()
        call.receiveMultipart().forEachPart { handleUploadApkPart(apkFile, it) }
        val file = apkFile.element ?: return respondError(call, HttpStatusCode.BadRequest, "No APK file")
        val installer = packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            session.openWrite(file.name, 0, file.length()).use { out -> file.inputStream().use { it.copyTo(out) } }
            session.commit(statusIntent("$packageName.INSTALL"))
        }
        file.delete()
        respondSuccess(call, "Installing ${file.name}")
    }

    suspend fun handleLaunchers(call: ApplicationCall) {
        if (!authorized(call)) return
        val pm = packageManager
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val launchers = pm.queryIntentActivities(home, 0).sortedWith(ResolveLabelComparator(pm))
            .map { appJson(it.loadLabel(pm), it.activityInfo.packageName, "appName") }
        val default = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
            ?.takeIf { it.activityInfo != null && it.activityInfo.packageName != "android" }
            ?.let { appJson(it.loadLabel(pm), it.activityInfo.packageName, "appName") }
        respondJson(call, JSONObject().put("defaultLauncher", default ?: JSONObject.NULL).put("launchers", JSONArray(launchers)))
    }

    suspend fun handleSetLauncher(call: ApplicationCall) {
        if (!authorized(call)) return
        val target = requiredString(call, "packageName") ?: return
        val homes = packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        val activity = homes.firstOrNull { it.activityInfo.packageName == target }
            ?: return respondError(call, HttpStatusCode.NotFound, "No launcher in $target")
        if (!isDeviceOwner()) return respondError(call, HttpStatusCode.Forbidden, "Device owner required")
        val filter = IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        homes.forEach { devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, it.activityInfo.packageName) }
        devicePolicyManager.addPersistentPreferredActivity(adminComponent, filter,
            ComponentName(target, activity.activityInfo.name))
        respondSuccess(call)
    }

    // ── Certificate ──────────────────────────────────────────────

    private fun loadCertificate(): X509Certificate? {
        if (!certificateFile.exists()) return null
        val keyStore = KeyStore.getInstance("JKS")
        certificateFile.inputStream().use { keyStore.load(it, CERT_PASSWORD.toCharArray()) }
        return keyStore.getCertificate(CERT_ALIAS) as? X509Certificate
    }

    suspend fun handleCertificateInfo(call: ApplicationCall) {
        if (!authorized(call)) return
        val certificate = loadCertificate()
            ?: return respondJson(call, JSONObject().put("hasCertificate", false).put("info", JSONObject.NULL))
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
            .joinToString(":") { "%02X".format(it) }
        val info = "${certificate.subjectX500Principal.name}, valid until ${certificate.notAfter}, SHA-256 $fingerprint"
        respondJson(call, JSONObject().put("hasCertificate", true).put("info", info))
    }

    suspend fun handleCertificateGenerate(call: ApplicationCall) {
        if (!authorized(call)) return
        withContext(Dispatchers.IO) {
            buildKeyStore {
                certificate(CERT_ALIAS) {
                    password = CERT_PASSWORD
                    daysValid = 3650
                    domains = listOfNotNull("localhost", getDeviceIp())
                }
            }.saveToFile(certificateFile, CERT_PASSWORD)
        }
        applyHttps()
        respondSuccess(call, "Certificate generated")
    }

    suspend fun handleCertificateDelete(call: ApplicationCall) {
        if (!authorized(call)) return
        val deleted = certificateFile.delete()
        applyHttps()
        respondJson(call, JSONObject().put("success", deleted))
    }

    // ── Licence ──────────────────────────────────────────────────

    suspend fun handleLicense(call: ApplicationCall) {
        if (!authorized(call)) return
        val info = licenseManager.getStoredLicenseInfo()
        respondJson(call, JSONObject()
            .put("hasLicense", licenseManager.hasLicense())
            .put("status", info.status.name)
            .put("company", info.company ?: JSONObject.NULL)
            .put("devicesUsed", info.devicesUsed)
            .put("devicesMax", info.devicesMax)
            .put("devicesFree", info.devicesFree))
    }

    // ── Media ────────────────────────────────────────────────────

    suspend fun handleMedia(call: ApplicationCall) {
        if (!authorized(call)) return
        val files = mediaService.getMediaFiles().map {
            JSONObject()
                .put("name", it.name)
                .put("type", it.type.name.lowercase())
                .put("size", it.size)
                .put("sizeFormatted", it.sizeFormatted)
                .put("source", it.source.name.lowercase())
        }
        respondJson(call, JSONObject().put("count", files.size).put("files", JSONArray(files))
            .put("totalSize", mediaService.getTotalMediaSize()))
    }

    suspend fun handleMediaFile(call: ApplicationCall) {
        if (!authorized(call)) return
        val file = call.parameters["name"]?.let { mediaService.getMediaFile(it) }
            ?: return respondError(call, HttpStatusCode.NotFound, "Media file not found")
        call.respondFile(file)
    }

    suspend fun handleMediaUpload(call: ApplicationCall) {
        if (!authorized(call)) return
        val saved = Ref.IntRef()
        call.receiveMultipart().forEachPart { handleUploadMediaPart(saved, it) }
        if (saved.element == 0) return respondError(call, HttpStatusCode.BadRequest, "No media file saved")
        onKioskScreen { it.onSettingsChanged() }
        respondJson(call, JSONObject().put("success", true).put("count", saved.element)
            .put("message", "Uploaded ${saved.element} file(s)"))
    }

    suspend fun handleDeleteMedia(call: ApplicationCall) {
        if (!authorized(call)) return
        val name = requiredString(call, "name") ?: return
        if (!mediaService.deleteMedia(name)) return respondError(call, HttpStatusCode.NotFound, "Media file not found")
        onKioskScreen { it.onSettingsChanged() }
        respondSuccess(call)
    }

    suspend fun handleDeleteAllMedia(call: ApplicationCall) {
        if (!authorized(call)) return
        val count = mediaService.deleteAllMedia()
        onKioskScreen { it.onSettingsChanged() }
        respondJson(call, JSONObject().put("success", true).put("count", count).put("message", "Deleted $count file(s)"))
    }

    // ── Weather ──────────────────────────────────────────────────

    suspend fun handleVerifyWeather(call: ApplicationCall) {
        if (!authorized(call)) return
        val location = call.request.queryParameters["location"]?.trim().orEmpty()
        if (location.isEmpty()) return respondError(call, HttpStatusCode.BadRequest, "Location required")
        val data = weatherService.getWeather(location)
            ?: return respondJson(call, JSONObject().put("success", false).put("error", "Location not found"))
        respondJson(call, JSONObject().put("success", true).put("weather", JSONObject()
            .put("iconClass", weatherService.getWeatherIconClass(data.weatherCode, data.isDay()))
            .put("temperature", data.temperature.toInt())
            .put("description", weatherService.getWeatherDescription(data.weatherCode))
            .put("location", data.locationName)))
    }
}
