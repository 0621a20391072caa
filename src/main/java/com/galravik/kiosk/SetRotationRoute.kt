/*
 * Route handler that passes the current call to WebServerService.handleSetRotation, which reads
 * the request and sends the response.
 */
package com.galravik.kiosk

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.handleSetRotationRoute(service: WebServerService) {
    service.handleSetRotation(call)
}
