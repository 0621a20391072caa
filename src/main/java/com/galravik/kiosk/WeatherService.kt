package com.galravik.kiosk

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads the current weather for a place name from the weather server (the manifest meta-data
 * WEATHER_SERVER_URL): /v1/search geocodes the name, /v1/forecast gives the current weather.
 */
class WeatherService(private val context: Context) {

    /**
     * The weather at location, or null when the place is unknown or the server fails.
     */
    suspend fun getWeather(location: String): WeatherData? = withContext(Dispatchers.IO) {
        try {
            val base = ZamuKioskApp.serverAddress(context, "WEATHER_SERVER_URL").trimEnd('/')
            val places = get("$base/v1/search?count=1&name=" + URLEncoder.encode(location.trim(), "UTF-8"))
                .optJSONArray("results")
            if (places == null || places.length() == 0) return@withContext null
            val place = places.getJSONObject(0)
            val current = get(
                "$base/v1/forecast?latitude=${place.getDouble("latitude")}&longitude=${place.getDouble("longitude")}" +
                    "&current=temperature_2m,weather_code,is_day"
            ).getJSONObject("current")
            WeatherData(
                temperature = current.getDouble("temperature_2m"),
                weatherCode = current.getInt("weather_code"),
                locationName = place.getString("name"),
                dayFlag = current.optInt("is_day", 1)
            )
        } catch (e: Exception) {
            android.util.Log.w("WeatherService", "Weather for $location failed: ${e.message}")
            null
        }
    }

    private fun get(url: String): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        return connection.inputStream.bufferedReader().use { JSONObject(it.readText()) }
    }

    fun getWeatherIcon(code: Int, isDay: Boolean): String = when (code) {
        0 -> if (isDay) "☀️" else "🌙"
        1, 2 -> if (isDay) "⛅" else "☁️"
        3 -> "☁️"
        45, 48 -> "🌫️"
        in 51..67, in 80..82 -> "🌧️"
        in 71..77, 85, 86 -> "❄️"
        in 95..99 -> "⛈️"
        else -> "🌡️"
    }

    /**
     * The weather-icons CSS class that the admin page shows for a code.
     */
    fun getWeatherIconClass(code: Int, isDay: Boolean): String = when (code) {
        0 -> if (isDay) "wi-day-sunny" else "wi-night-clear"
        1, 2 -> if (isDay) "wi-day-cloudy" else "wi-night-alt-cloudy"
        3 -> "wi-cloudy"
        45, 48 -> "wi-fog"
        in 51..57 -> "wi-sprinkle"
        in 61..67, in 80..82 -> "wi-rain"
        in 71..77, 85, 86 -> "wi-snow"
        in 95..99 -> "wi-thunderstorm"
        else -> "wi-na"
    }

    fun getWeatherDescription(code: Int): String = when (code) {
        0 -> "Clear sky"
        1 -> "Mainly clear"
        2 -> "Partly cloudy"
        3 -> "Overcast"
        45, 48 -> "Fog"
        in 51..57 -> "Drizzle"
        in 61..67 -> "Rain"
        in 71..77 -> "Snow"
        in 80..82 -> "Rain showers"
        85, 86 -> "Snow showers"
        in 95..99 -> "Thunderstorm"
        else -> "Unknown"
    }
}
