/*
 * Keeps one device licence in the private preferences file kiosk_license and talks to the licence
 * server through the private request helper. activate stores the serial only on a valid answer.
 * validate refreshes the stored fields from the server or, with no answer, sets the status from
 * the saved offline deadline. deactivate notifies the server, then wipes the licence keys but
 * keeps the commercial-use flag and the fallback device id.
 */
package com.galravik.kiosk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Activates, validates and deactivates this device's licence against the licence server (its URL
 * is the manifest meta-data LICENSE_SERVER_URL) and keeps the last answer for offline use.
 */
class LicenseManager(private val context: Context) {

    companion object {
        private const val PREFS_NAME = "kiosk_license"
        private const val KEY_SERIAL = "serial"
        private const val KEY_COMMERCIAL = "commercial_use"
        private const val KEY_STATUS = "status"
        private const val KEY_COMPANY = "company"
        private const val KEY_DEVICES_USED = "devices_used"
        private const val KEY_DEVICES_MAX = "devices_max"
        private const val KEY_DEVICES_FREE = "devices_free"
        private const val KEY_OFFLINE_UNTIL = "offline_valid_until"
        private const val KEY_EXPIRES = "license_expires"
        private const val KEY_DEVICE_ID = "device_id"
        /**
         * One day in milliseconds; the Long suffix keeps the multiplications below in Long range.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun hasLicense(): Boolean = !prefs.getString(KEY_SERIAL, null).isNullOrEmpty()

    fun isCommercialUse(): Boolean = prefs.getBoolean(KEY_COMMERCIAL, false)

    fun setCommercialUse(commercial: Boolean) = prefs.edit { putBoolean(KEY_COMMERCIAL, commercial) }

    fun getStoredLicenseInfo(): LicenseInfo {
        // Without a serial, any stored status fields are ignored.
        if (!hasLicense()) return LicenseInfo(LicenseStatus.NOT_LICENSED)
        return LicenseInfo(
            status = LicenseStatus.valueOf(prefs.getString(KEY_STATUS, null) ?: LicenseStatus.NOT_LICENSED.name),
            company = prefs.getString(KEY_COMPANY, null),
            devicesUsed = prefs.getInt(KEY_DEVICES_USED, 0),
            devicesMax = prefs.getInt(KEY_DEVICES_MAX, 0),
            devicesFree = prefs.getInt(KEY_DEVICES_FREE, 0),
            offlineValidUntil = prefs.getLong(KEY_OFFLINE_UNTIL, 0L),
            licenseExpires = prefs.getString(KEY_EXPIRES, null)
        )
    }

    /**
     * Whole days left in the offline window, rounded up; 0 once it has passed.
     */
    fun getRemainingOfflineDays(): Int {
        val remaining = prefs.getLong(KEY_OFFLINE_UNTIL, 0L) - System.currentTimeMillis()
        // Example: 36 hours left gives (36 h + 24 h − 1 ms) / 24 h = 2, and exactly 24 hours gives
        // 1.
        return if (remaining > 0) ((remaining + DAY_MS - 1) / DAY_MS).toInt() else 0
    }

    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // ANDROID_ID is preferred; when it is null or empty, a 32-hex-digit UUID without dashes is
        // made once and stored, so later calls return the same id.
        if (!androidId.isNullOrEmpty()) return androidId
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit { putString(KEY_DEVICE_ID, it) }
        }
    }

    suspend fun activate(serial: String): LicenseInfo {
        // Unlike validate, activate has no offline fallback: no answer becomes SERVER_ERROR and
        // nothing is stored.
        val info = request("activate", serial) ?: return LicenseInfo(LicenseStatus.SERVER_ERROR)
        // An invalid_serial, device_limit or expired answer is returned without touching stored
        // data.
        if (info.status == LicenseStatus.VALID) {
            prefs.edit { putString(KEY_SERIAL, serial) }
            store(info)
        }
        return info
    }

    /**
     * Asks the server about the stored serial; with no answer the stored offline window decides.
     */
    suspend fun validate(): LicenseInfo {
        val serial = prefs.getString(KEY_SERIAL, null) ?: return LicenseInfo(LicenseStatus.NOT_LICENSED)
        val info = request("validate", serial)
        if (info == null) {
            // The deadline saved by the last store decides; 0 when none was saved, giving
            // OFFLINE_EXPIRED.
            val offline = if (prefs.getLong(KEY_OFFLINE_UNTIL, 0L) > System.currentTimeMillis()) {
                LicenseStatus.OFFLINE_VALID
            } else {
                LicenseStatus.OFFLINE_EXPIRED
            }
            prefs.edit { putString(KEY_STATUS, offline.name) }
            return getStoredLicenseInfo()
        }
        // An unreadable answer leaves the stored licence as it was.
        if (info.status == LicenseStatus.SERVER_ERROR) return info
        // Any other answer, even invalid or expired, overwrites the stored fields, including a new
        // offline deadline.
        store(info)
        return getStoredLicenseInfo()
    }

    suspend fun deactivate() {
        // The server's reply is ignored; local keys are removed even when no server answers.
        prefs.getString(KEY_SERIAL, null)?.let { request("deactivate", it) }
        prefs.edit {
            listOf(KEY_SERIAL, KEY_STATUS, KEY_COMPANY, KEY_DEVICES_USED, KEY_DEVICES_MAX, KEY_DEVICES_FREE,
                KEY_OFFLINE_UNTIL, KEY_EXPIRES).forEach { remove(it) }
        }
    }

    private fun store(info: LicenseInfo) = prefs.edit {
        putString(KEY_STATUS, info.status.name)
        putString(KEY_COMPANY, info.company)
        putInt(KEY_DEVICES_USED, info.devicesUsed)
        putInt(KEY_DEVICES_MAX, info.devicesMax)
        putInt(KEY_DEVICES_FREE, info.devicesFree)
        putLong(KEY_OFFLINE_UNTIL, info.offlineValidUntil)
        putString(KEY_EXPIRES, info.licenseExpires)
    }

    /**
     * POSTs {serial, deviceId, deviceName} to the server's action path; null when no server
     * answers, SERVER_ERROR when the answer can't be read.
     */
    private suspend fun request(action: String, serial: String): LicenseInfo? = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("serial", serial)
            .put("deviceId", getDeviceId())
            .put("deviceName", getDeviceName())
            .toString()
        val response = try {
            // Trailing slashes are trimmed so exactly one joins the action, e.g. a base ending in
            // /v1/ becomes /v1/activate.
            val connection = URL(ZamuKioskApp.serverAddress(context, "LICENSE_SERVER_URL").trimEnd('/') + "/" + action)
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Codes of 400 and above are read from the error stream, so a JSON error body is still
            // parsed; a null stream gives an empty string, which fails parsing and becomes
            // SERVER_ERROR.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            stream?.bufferedReader()?.use { it.readText() } ?: ""
        } catch (e: Exception) {
            android.util.Log.w("LicenseManager", "Licence server not reachable: ${e.message}")
            // Only failures while connecting, sending or reading return null, which validate
            // treats as offline.
            return@withContext null
        }
        try {
            val json = JSONObject(response)
            // A missing or unknown status string maps to SERVER_ERROR.
            val status = when (json.optString("status")) {
                "valid" -> LicenseStatus.VALID
                "invalid_serial" -> LicenseStatus.INVALID_SERIAL
                "device_limit" -> LicenseStatus.DEVICE_LIMIT
                "expired" -> LicenseStatus.EXPIRED
                else -> LicenseStatus.SERVER_ERROR
            }
            // offlineValidUntil is now plus offlineDays, e.g. 7 gives now + 604,800,000 ms; a
            // missing value gives now, so the window is already closed.
            LicenseInfo(
                status = status,
                company = json.optString("company").ifEmpty { null },
                devicesUsed = json.optInt("devicesUsed"),
                devicesMax = json.optInt("devicesMax"),
                devicesFree = json.optInt("devicesFree"),
                offlineValidUntil = System.currentTimeMillis() + json.optInt("offlineDays") * DAY_MS,
                licenseExpires = json.optString("expires").ifEmpty { null },
                errorMessage = json.optString("error").ifEmpty { null }
            )
        } catch (e: Exception) {
            LicenseInfo(LicenseStatus.SERVER_ERROR, errorMessage = e.message)
        }
    }
}
