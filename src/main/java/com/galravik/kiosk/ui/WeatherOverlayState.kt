/*
 * Holds the overlay's settings once parsed from preferences; the defaults describe a disabled
 * card.
 */
package com.galravik.kiosk.ui

import androidx.compose.ui.graphics.Color

data class WeatherOverlayState(
    val enabled: Boolean = false,
    val location: String = "",
    val position: String = "top_right",
    val size: Int = 200,
    val updateIntervalMinutes: Int = 30,
    val bgColor: Color = Color(0xCC000000),
    val textColor: Color = Color.White
)
