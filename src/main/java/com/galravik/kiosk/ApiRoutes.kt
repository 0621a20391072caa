/*
 * Maps each HTTP path and method of the kiosk web server onto a call into one shared
 * WebServerService. The pages at "/" and "/index.html" use handlers built without the service.
 * Every other route either passes the service to a numbered handler factory or calls a named
 * service method directly with the current call. Because ApiRoutes implements (Routing) -> Unit,
 * an instance can be handed straight to Ktor's routing block, as ApplicationSetup does.
 */
package com.galravik.kiosk

import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.post

class ApiRoutes(private val service: WebServerService) : (Routing) -> Unit {
    override fun invoke(routing: Routing) {
        // Inside with(routing) the receiver is Routing, so the property is reached through the
        // labelled this@ApiRoutes to make clear that the class's own service is meant.
        with(routing) {
            get("/", routeHandler1())
            get("/index.html", routeHandler2())
            post("/api/login", routeHandler3(this@ApiRoutes.service))
            get("/admin", routeHandler4(this@ApiRoutes.service))
            get("/live") {
                // Inline routes forward context, the current call, to a service method; the lambda
                // itself sends no response.
                this@ApiRoutes.service.handleLivePage(context)
            }
            post("/api/logout") {
                this@ApiRoutes.service.handleLogout(context)
            }
            get("/api/settings") {
                this@ApiRoutes.service.handleGetSettings(context)
            }
            // GET and POST on "/api/settings" reach different service methods, so the request
            // method alone decides which one runs.
            post("/api/settings") {
                this@ApiRoutes.service.handleSetSettings(context)
            }

            post("/api/language") {
                this@ApiRoutes.service.handleSetLanguage(context)
            }

            post("/api/brightness", routeHandler10(this@ApiRoutes.service))
            post("/api/rotation", routeHandler11(this@ApiRoutes.service))

            get("/api/status", routeHandler12(this@ApiRoutes.service))
            get("/api/hardware", routeHandler13(this@ApiRoutes.service))

            get("/api/memory", routeHandler14(this@ApiRoutes.service))
            post("/api/memory/cleanup", routeHandler15(this@ApiRoutes.service))

            get("/api/time/info", routeHandler16(this@ApiRoutes.service))

            post("/api/reload", routeHandler17(this@ApiRoutes.service))
            post("/api/reboot", routeHandler18(this@ApiRoutes.service))

            get("/api/screenshot", routeHandler19(this@ApiRoutes.service))

            get("/api/apps", routeHandler20(this@ApiRoutes.service))
            get("/api/apps/installed", routeHandler21(this@ApiRoutes.service))
            post("/api/app/start", routeHandler22(this@ApiRoutes.service))
            post("/api/app/stop", routeHandler23(this@ApiRoutes.service))
            post("/api/app/restart", routeHandler24(this@ApiRoutes.service))
            post("/api/app/uninstall", routeHandler25(this@ApiRoutes.service))

            post("/api/upload/apk", routeHandler26(this@ApiRoutes.service))

            get("/api/launchers", routeHandler27(this@ApiRoutes.service))
            post("/api/launcher/set", routeHandler28(this@ApiRoutes.service))

            get("/api/certificate/info", routeHandler29(this@ApiRoutes.service))
            post("/api/certificate/generate", routeHandler30(this@ApiRoutes.service))
            post("/api/certificate/delete", routeHandler31(this@ApiRoutes.service))

            post("/api/time/sync", routeHandler32(this@ApiRoutes.service))
            post("/api/time/ntp", routeHandler33(this@ApiRoutes.service))

            get("/api/config/export", routeHandler34(this@ApiRoutes.service))
            post("/api/config/import", routeHandler35(this@ApiRoutes.service))

            post("/api/emergency-exit", routeHandler36(this@ApiRoutes.service))
            get("/api/license", routeHandler37(this@ApiRoutes.service))

            get("/api/media", routeHandler38(this@ApiRoutes.service))
            get("/api/media/file/{name}", routeHandler39(this@ApiRoutes.service))
            post("/api/media/upload", routeHandler40(this@ApiRoutes.service))
            post("/api/media/delete") { this@ApiRoutes.service.handleDeleteMedia(context) }
            post("/api/media/delete-all") { this@ApiRoutes.service.handleDeleteAllMedia(context) }

            get("/api/weather/verify") { this@ApiRoutes.service.handleVerifyWeather(context) }
        }
    }
}
