package base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.galravik.kiosk.PrefsManager
import com.galravik.kiosk.R
import com.galravik.kiosk.ZamuKioskApp

/**
 * Base of the kiosk and settings screens: resources resolve in the saved language, as on the
 * licence screen.
 */
abstract class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ZamuKioskApp.setLocale(newBase, PrefsManager(newBase).appLanguage))
    }

    /**
     * Checks an entered PIN under PrefsManager's lockout rules: null when it is right (the failed
     * attempts are reset), otherwise the message to show.
     */
    protected fun pinError(prefs: PrefsManager, pin: String): String? = when {
        prefs.isPinLockedOut() -> getString(R.string.pin_locked, prefs.getLockoutRemainingSeconds())
        pin == prefs.pinCode -> {
            prefs.resetPinAttempts()
            null
        }
        prefs.recordFailedPinAttempt() -> getString(R.string.pin_locked, prefs.getLockoutRemainingSeconds())
        else -> getString(R.string.pin_attempts_remaining, prefs.maxPinAttempts - prefs.failedPinAttempts)
    }
}
