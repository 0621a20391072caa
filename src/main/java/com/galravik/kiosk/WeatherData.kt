package com.galravik.kiosk

/**
 * Current weather at a place; weatherCode is a WMO weather code and dayFlag is 1 by day.
 */
data class WeatherData(
    val temperature: Double,
    val weatherCode: Int,
    val locationName: String,
    private val dayFlag: Int = 1
) {
    fun isDay(): Boolean = dayFlag == 1
}
