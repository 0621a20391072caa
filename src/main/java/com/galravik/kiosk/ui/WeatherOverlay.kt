/*
 * Renders a weather card from fetched weather data and styling read from preferences.
 * rememberWeatherOverlayState reads the stored preference values into a WeatherOverlayState, and
 * uses parseColor to turn the color strings into Compose colors. rememberWeatherData runs a
 * coroutine that fetches weather for a location and fetches it again on a fixed interval.
 * WeatherOverlay combines the state, the latest data and the service's icon and description
 * lookups into an animated box that shows only when both are available.
 */
package com.galravik.kiosk.ui

import android.graphics.Color as AndroidColor
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galravik.kiosk.PrefsManager
import com.galravik.kiosk.WeatherData
import com.galravik.kiosk.WeatherService
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The card's width and all of its font sizes scale from state.size, so changing that one
 * preference resizes the whole card in proportion.
 */
@Composable
fun WeatherOverlay(
    modifier: Modifier = Modifier,
    data: WeatherData?,
    state: WeatherOverlayState,
    weatherService: WeatherService
) {
    // Both conditions must hold, so clearing the data or disabling the state plays the fade and
    // scale exit rather than removing the card at once.
    AnimatedVisibility(
        visible = state.enabled && data != null,
        modifier = modifier,
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut()
    ) {
        // During the exit animation the data may already be null, and then the content draws
        // nothing.
        data?.let { weatherData ->
            val density = LocalContext.current.resources.displayMetrics.density
            // The size is divided by screen density, which treats it as pixels: a size of 200 on a
            // density of 2.0 gives a card 100.dp wide.
            val widthDp = (state.size / density).dp

            // Calculate font sizes from config size ratio
            val iconSize = (state.size * 0.24f).sp
            // With size 200 these fractions give a 48sp icon, 32sp temperature, 14sp description
            // and 12sp location; unlike the width, these are not divided by density.
            val statusSize = (state.size * 0.16f).sp
            val detailSize = (state.size * 0.07f).sp
            val locSize = (state.size * 0.06f).sp

            Box(
                modifier = Modifier
                    .width(widthDp)
                    .background(state.bgColor, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Weather icon
                    Text(
                        text = weatherService.getWeatherIcon(weatherData.weatherCode, weatherData.isDay()),
                        fontSize = iconSize,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    // Temperature
                    Text(
                        text = "${weatherData.temperature.toInt()}°C",
                        fontSize = statusSize,
                        color = state.textColor,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(2.dp))

                    // Conditions/Weather Description
                    Text(
                        text = weatherService.getWeatherDescription(weatherData.weatherCode),
                        fontSize = detailSize,
                        color = state.textColor.copy(alpha = 0.9f),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(2.dp))

                    // Location
                    Text(
                        text = weatherData.locationName,
                        fontSize = locSize,
                        color = state.textColor.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Accepts hex with or without a leading '#'. Six digits get full opacity prepended, so "1E90FF"
 * becomes "#FF1E90FF", while eight digits are read with alpha first.
 */
fun parseColor(colorString: String, default: Color = Color.White): Color {
    return try {
        when {
            // An empty string or "transparent" yields Color.Transparent, not the supplied default.
            colorString == "transparent" || colorString.isEmpty() -> Color.Transparent
            colorString.removePrefix("#").length == 6 -> {
                Color(AndroidColor.parseColor("#FF${colorString.removePrefix("#")}"))
            }
            colorString.removePrefix("#").length == 8 -> {
                Color(AndroidColor.parseColor("#${colorString.removePrefix("#")}"))
            }
            else -> default
        }
    } catch (e: Exception) {
        // Any other length returns the default directly, and digits that AndroidColor.parseColor
        // rejects throw an exception that lands here and also returns the default.
        default
    }
}

/**
 * Returns the latest fetched data, or null before the first fetch completes and whenever fetching
 * is disabled or the location is blank.
 */
@Composable
fun rememberWeatherData(
    weatherService: WeatherService,
    location: String,
    updateIntervalMinutes: Int,
    enabled: Boolean
): WeatherData? {
    var weatherData by remember { mutableStateOf<WeatherData?>(null) }

    // Re-fetch when location, enabled state or update interval changes
    LaunchedEffect(location, enabled, updateIntervalMinutes) {
        // A change to any LaunchedEffect key cancels the running loop and restarts from here, so a
        // new location is fetched at once instead of after the old interval.
        if (enabled && location.isNotBlank()) {
            // Initial fetch
            weatherData = weatherService.getWeather(location)

            // Periodic update
            while (isActive && enabled) {
                // Converts minutes to milliseconds, so 30 becomes 1,800,000 ms. The enabled value
                // is fixed for this run of the effect, so the loop ends only when it is cancelled.
                delay(updateIntervalMinutes * 60 * 1000L)
                if (location.isNotBlank()) {
                    weatherData = weatherService.getWeather(location)
                }
            }
        } else {
            // Clearing the data hides the overlay, because WeatherOverlay needs non-null data to
            // show.
            weatherData = null
        }
    }

    return weatherData
}

/**
 * Reads preferences directly on every call without remember, so each recomposition picks up the
 * values currently stored.
 */
@Composable
fun rememberWeatherOverlayState(
    prefsManager: PrefsManager,
    version: Int = 0
): WeatherOverlayState {
    // Read current values from prefsManager
    val enabled = prefsManager.weatherEnabled
    val location = prefsManager.weatherLocation
    val position = prefsManager.weatherPosition
    val size = prefsManager.weatherSize
    val updateInterval = prefsManager.weatherUpdateInterval
    val bgColor = prefsManager.weatherBgColor
    val textColor = prefsManager.weatherTextColor

    // The version value is used only in this log line.
    Log.d("WeatherOverlay", "rememberWeatherOverlayState: version=$version, enabled=$enabled, position=$position")

    // Convert color strings to Color objects
    val parsedBgColor = parseColor(bgColor, Color(0xCC000000))
    val parsedTextColor = parseColor(textColor, Color.White)

    return WeatherOverlayState(
        enabled = enabled,
        location = location,
        position = position,
        size = size,
        updateIntervalMinutes = updateInterval,
        bgColor = parsedBgColor,
        textColor = parsedTextColor
    )
}
