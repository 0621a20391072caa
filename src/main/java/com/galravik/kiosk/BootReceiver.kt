package com.galravik.kiosk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Starts the kiosk screen after boot when PrefsManager.autoLaunch is set.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && PrefsManager(context).autoLaunch) {
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
