package com.galravik.kiosk

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

/**
 * The web admin's HTTPS side: takes TLS connections with the generated certificate and relays
 * each one to the plain HTTP server on this device.
 */
object HttpsServer {
    private var serverSocket: ServerSocket? = null

    fun start(keyStoreFile: File, password: CharArray, port: Int, httpPort: Int) {
        // One password unlocks both the keystore and its key; a missing file or a wrong password
        // throws out of start before any socket opens.
        val keyStore = KeyStore.getInstance("JKS").apply { keyStoreFile.inputStream().use { load(it, password) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        val server = context.serverSocketFactory.createServerSocket(port)
        serverSocket = server
        thread(isDaemon = true, name = "https-accept") {
            while (!server.isClosed) {
                val client = try {
                    server.accept()
                } catch (e: Exception) {
                    break
                }
                thread(isDaemon = true) { relay(client, httpPort) }
            }
        }
    }

    fun stop() {
        serverSocket?.close()
        serverSocket = null
    }

    private fun relay(client: Socket, httpPort: Int) {
        client.use {
            Socket("127.0.0.1", httpPort).use { backend ->
                val upstream = thread(isDaemon = true) {
                    try {
                        client.getInputStream().copyTo(backend.getOutputStream())
                        // Signals end of request to the HTTP server while its response can still
                        // flow back.
                        backend.shutdownOutput()
                    } catch (e: Exception) {
                        backend.close()
                    }
                }
                try {
                    backend.getInputStream().copyTo(client.getOutputStream())
                } catch (e: Exception) {
                    // the client went away
                }
                // Waits at most one second for the upstream copy before use closes both sockets.
                upstream.join(1000)
            }
        }
    }
}
