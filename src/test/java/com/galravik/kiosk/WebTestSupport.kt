/*
 * Starts WebServerService under Robolectric on a port picked by the OS and stored in prefs first,
 * then drives it with real HTTP calls. Each request runs on one worker thread while the calling
 * thread keeps idling the main looper, so work the service posts there can complete. The token
 * saved by login goes out with every later request until token is changed. close tears down the
 * service and the worker.
 */
package com.galravik.kiosk

import android.os.Looper
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Runs WebServerService as the host would, on a free port of 127.0.0.1, and sends it HTTP
 * requests while the main looper runs.
 */
class WebTestSupport : AutoCloseable {
    /**
     * cookie holds only the name=value part of the Set-Cookie header, e.g. "sid=abc; Path=/" gives
     * "sid=abc"; if several are sent, HttpURLConnection returns the last.
     */
    class Response(val status: Int, val bytes: ByteArray, val type: String?, val cookie: String? = null) {
        val text get() = String(bytes)
        val json get() = JSONObject(text)
    }

    val app = RuntimeEnvironment.getApplication()
    val prefs = PrefsManager(app)
    val port = freePort()
    private val executor = Executors.newSingleThreadExecutor()
    private val service: ServiceController<WebServerService>
    var token: String? = null

    init {
        // Written before the service is built, so the port is already in prefs when create and
        // startCommand run.
        prefs.webServerPort = port
        service = Robolectric.buildService(WebServerService::class.java).create().startCommand(0, 1)
    }

    /**
     * getString throws if the reply has no token field, so a refused login fails here.
     */
    fun login(): String = request("POST", "/api/login", """{"password":"2580"}""").json.getString("token").also { token = it }

    /**
     * Sends a request with the current token, if any, as Authorization: Bearer, and cookie, if any.
     */
    fun request(method: String, path: String, body: String? = null, contentType: String = "application/json",
                 base: String = "http://127.0.0.1:$port", cookie: String? = null): Response {
        val future = executor.submit<Response> {
            val connection = URL(base + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.readTimeout = 20_000
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            cookie?.let { connection.setRequestProperty("Cookie", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                // ISO-8859-1 gives one byte per character; characters above U+00FF are sent as
                // '?'.
                connection.outputStream.use { it.write(body.toByteArray(Charsets.ISO_8859_1)) }
            }
            // Bodies of 4xx and 5xx replies come only from errorStream, which may be null; null
            // becomes an empty array.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            Response(connection.responseCode, stream?.readBytes() ?: ByteArray(0), connection.contentType,
                connection.getHeaderField("Set-Cookie")?.substringBefore(';'))
        }
        // Without idling, a reply that waits on main-looper work would stall until the 20-second
        // read timeout.
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // An exception on the worker comes back here wrapped in ExecutionException.
        return future.get()
    }

    fun multipart(path: String, fileName: String, content: String): Response {
        val boundary = "kioskboundary"
        // content is inserted raw, so any text containing "--kioskboundary" would end the part
        // early.
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n" +
            "Content-Type: application/octet-stream\r\n\r\n$content\r\n--$boundary--\r\n"
        return request("POST", path, body, "multipart/form-data; boundary=$boundary")
    }

    override fun close() {
        service.destroy()
        // shutdownNow interrupts a request that is still running.
        executor.shutdownNow()
    }

    companion object {
        /**
         * Port 0 makes the OS choose an unused port; the socket is closed at once so the service
         * can bind it.
         */
        fun freePort(): Int = ServerSocket(0).use { it.localPort }

        /** Points a server address of the manifest meta-data at this machine. */
        fun pointServer(name: String, address: String) {
            val app = RuntimeEnvironment.getApplication()
            // The key is prefixed, e.g. name "x" is stored as "com.galravik.kiosk.x".
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
                .putString("com.galravik.kiosk.$name", address)
        }
    }
}
