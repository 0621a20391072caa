package base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.galravik.kiosk.PrefsManager
import com.galravik.kiosk.ZamuKioskApp

/**
 * Base of the kiosk and settings screens: resources resolve in the saved language, as on the
 * licence screen.
 */
abstract class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ZamuKioskApp.setLocale(newBase, PrefsManager(newBase).appLanguage))
    }
}
