/*
 * Configures a Ktor Application by installing CORS and status-page handling and then registering
 * ApiRoutes, with one WebServerService shared by the error pages and every route.
 */
package com.galravik.kiosk

import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.routing.routing

class ApplicationSetup(private val service: WebServerService) : (Application) -> Unit {
    override fun invoke(application: Application) {
        with(application) {
            install(CORS, CorsInstaller)
            install(StatusPages, StatusPagesInstaller(service))
            routing(ApiRoutes(service))
        }
    }
}
