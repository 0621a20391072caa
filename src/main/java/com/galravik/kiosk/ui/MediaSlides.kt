/*
 * Turns an optional media file into full-screen slide content for an AnimatedContent transition:
 * images go to ImageSlide, while every other type and a null file draw the same black box.
 */
package com.galravik.kiosk.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.galravik.kiosk.MediaFile
import com.galravik.kiosk.MediaType

internal object MediaSlides {
    /**
     * The receiver is AnimatedContentScope, so this lambda can only run inside an AnimatedContent
     * content block.
     */
    val content: @Composable AnimatedContentScope.(MediaFile?) -> Unit = { file ->
        file?.let {
            when (it.type) {
                MediaType.IMAGE -> ImageSlide(it, Modifier.fillMaxSize())
                MediaType.VIDEO, MediaType.UNKNOWN -> {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black))
                }
            }
        } ?: run {
            // Show a blank screen when no content is available
            Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        }
    }
}
