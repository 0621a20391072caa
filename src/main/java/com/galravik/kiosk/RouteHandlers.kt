package com.galravik.kiosk

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineInterceptor

// The route bodies that ApiRoutes registers: each hands the call to the route file or the
// WebServerService method that serves it.

fun routeHandler1(): PipelineInterceptor<Unit, ApplicationCall> = { respondLoginPage() }

fun routeHandler2(): PipelineInterceptor<Unit, ApplicationCall> = { respondLoginPage() }

fun routeHandler10(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { handleSetBrightnessRoute(service) }

fun routeHandler11(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { handleSetRotationRoute(service) }

fun routeHandler3(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleLogin(call) }

fun routeHandler4(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleAdminPage(call) }

fun routeHandler12(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleStatus(call) }

fun routeHandler13(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleHardware(call) }

fun routeHandler14(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleMemory(call) }

fun routeHandler15(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleMemoryCleanup(call) }

fun routeHandler16(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleTimeInfo(call) }

fun routeHandler17(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleReload(call) }

fun routeHandler18(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleReboot(call) }

fun routeHandler19(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleScreenshot(call) }

fun routeHandler20(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleApps(call) }

fun routeHandler21(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleInstalledApps(call) }

fun routeHandler22(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleAppStart(call) }

fun routeHandler23(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleAppStop(call) }

fun routeHandler24(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleAppRestart(call) }

fun routeHandler25(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleAppUninstall(call) }

fun routeHandler26(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleUploadApk(call) }

fun routeHandler27(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleLaunchers(call) }

fun routeHandler28(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleSetLauncher(call) }

fun routeHandler29(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleCertificateInfo(call) }

fun routeHandler30(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleCertificateGenerate(call) }

fun routeHandler31(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleCertificateDelete(call) }

fun routeHandler32(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleTimeSync(call) }

fun routeHandler33(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleNtpSync(call) }

fun routeHandler34(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleConfigExport(call) }

fun routeHandler35(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleConfigImport(call) }

fun routeHandler36(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleEmergencyExit(call) }

fun routeHandler37(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleLicense(call) }

fun routeHandler38(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleMedia(call) }

fun routeHandler39(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleMediaFile(call) }

fun routeHandler40(service: WebServerService): PipelineInterceptor<Unit, ApplicationCall> = { service.handleMediaUpload(call) }
