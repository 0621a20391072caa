package com.galravik.kiosk

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import java.util.Locale

/**
 * The application: creates the web admin's notification channel and starts the web admin when
 * PrefsManager.webServerEnabled is set.
 */
class ZamuKioskApp : Application() {

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "web_server"

        /**
         * A context whose resources resolve in the given language, e.g. "de".
         */
        @JvmStatic
        fun setLocale(context: Context, language: String): Context {
            val locale = Locale.forLanguageTag(language)
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }

        /**
         * A server address from the manifest's meta-data, e.g. the licence server's URL.
         */
        fun serverAddress(context: Context, name: String): String {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.getString("com.galravik.kiosk.$name") ?: ""
        }
    }

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        if (PrefsManager(this).webServerEnabled) WebServerService.start(this)
    }
}
