/*
 * Installs a StatusPages handler that catches any Throwable escaping a route. It logs the error,
 * then replies with status 500 and a JSON error object through the service's respondJson.
 */
package com.galravik.kiosk

import android.util.Log
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.statuspages.StatusPagesConfig
import org.json.JSONObject

class StatusPagesInstaller(private val service: WebServerService) : (StatusPagesConfig) -> Unit {
    override fun invoke(statusPages: StatusPagesConfig) {
        with(statusPages) {
            exception<Throwable> { call, cause ->
                Log.e("WebServerService", "Server error", cause)
                // A null exception message becomes "Error", so the body always holds a string.
                val json = JSONObject().put("error", cause.message ?: "Error").toString()
                service.respondJson(call, json, HttpStatusCode.InternalServerError)
            }
        }
    }
}
