package com.galravik.kiosk

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import java.io.File
import kotlin.jvm.internal.Ref

fun WebServerService.handleUploadApkPart(apkFile: Ref.ObjectRef<File?>, part: PartData) {
    if (part is PartData.FileItem) {
        val fileName = part.originalFileName ?: "upload.apk"
        // Keep only the last path segment so the upload stays inside the cache directory
        val file = File(cacheDir, File(fileName).name)
        part.streamProvider().use { input -> file.outputStream().use { output -> input.copyTo(output) } }
        apkFile.element = file
    }
    part.dispose()
}
