package com.galravik.kiosk

/**
 * Holds the current licence state.
 */
data class LicenseInfo(
    val status: LicenseStatus,
    val company: String? = null,
    val devicesUsed: Int = 0,
    val devicesMax: Int = 0,
    val devicesFree: Int = 0,
    val offlineValidUntil: Long = 0L,
    val licenseExpires: String? = null,
    val errorMessage: String? = null
)
