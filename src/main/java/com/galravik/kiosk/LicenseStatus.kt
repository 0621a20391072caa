/*
 * Enumerates eight licence validation outcomes, held in LicenseInfo's status field.
 */
package com.galravik.kiosk

/**
 * Licence validation states.
 */
enum class LicenseStatus {
    NOT_LICENSED,
    VALID,
    EXPIRED,
    DEVICE_LIMIT,
    INVALID_SERIAL,
    OFFLINE_VALID,
    OFFLINE_EXPIRED,
    SERVER_ERROR
}
