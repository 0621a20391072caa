/*
 * Configures CORS so that browsers on any host may call the server with Content-Type and
 * Authorization headers, using GET, POST or OPTIONS.
 */
package com.galravik.kiosk

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.server.plugins.cors.CORSConfig

object CorsInstaller : (CORSConfig) -> Unit {
    override fun invoke(cors: CORSConfig) {
        cors.anyHost()
        cors.allowHeader(HttpHeaders.ContentType)
        cors.allowHeader(HttpHeaders.Authorization)
        cors.allowMethod(HttpMethod.Get)
        cors.allowMethod(HttpMethod.Post)
        cors.allowMethod(HttpMethod.Options)
    }
}
