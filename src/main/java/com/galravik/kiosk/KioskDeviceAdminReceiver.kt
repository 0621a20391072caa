package com.galravik.kiosk

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin of R.xml.device_admin; as device owner the app may lock tasks, reboot and
 * set the time.
 */
class KioskDeviceAdminReceiver : DeviceAdminReceiver()
