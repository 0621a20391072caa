/*
 * Lets the user activate, check or deactivate a kiosk license, or skip licensing for private use,
 * then opens the main screen. onCreate builds a LicenseManager, binds the views and draws the
 * stored license state. If a license is already stored, it then validates it in a coroutine and
 * redraws. Activation and deactivation follow the same cycle: show the loading state, await the
 * manager in lifecycleScope, hide the loading state, then redraw or show an error. Button and
 * dialog clicks reach the private methods through the companion's static functions.
 */
package com.galravik.kiosk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Активность для управления лицензией
 */
class LicenseActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun onActivateClick(activity: LicenseActivity, view: View) = activity.activateLicense()

        @JvmStatic
        fun onSkipButtonClick(activity: LicenseActivity, view: View) = activity.showSkipDialog()

        @JvmStatic
        fun onDeactivateButtonClick(activity: LicenseActivity, view: View) = activity.showDeactivateDialog()

        @JvmStatic
        fun onStartMainClick(activity: LicenseActivity, view: View) = activity.startMainActivity()

        @JvmStatic
        fun onSkipPrivateUseClick(activity: LicenseActivity, dialog: DialogInterface, which: Int) {
            // Private use is stored as non-commercial, so the main screen can open without a
            // serial.
            activity.licenseManager.setCommercialUse(false)
            activity.startMainActivity()
        }

        @JvmStatic
        fun onSkipCommercialUseClick(activity: LicenseActivity, dialog: DialogInterface, which: Int) {
            // The activity stays open here. Because commercial use is now set and no license
            // exists, onBackPressed keeps showing the skip dialog instead of leaving.
            activity.licenseManager.setCommercialUse(true)
            // Не запускаем, пользователь должен ввести серийный номер
        }

        @JvmStatic
        fun onDeactivateConfirmClick(activity: LicenseActivity, dialog: DialogInterface, which: Int) =
            activity.deactivateLicense()
    }
    
    /**
     * This is created in onCreate before any view code runs, because initViews already reads the
     * device name and id from it.
     */
    private lateinit var licenseManager: LicenseManager
    
    /**
     * updateUI shows exactly one of these two containers: the status view when a license is
     * stored, the activation form otherwise.
     */
    private lateinit var statusContainer: LinearLayout
    private lateinit var activateContainer: LinearLayout
    
    /**
     * These fields are filled only by initViews and written only by updateUI.
     */
    private lateinit var statusIcon: TextView
    private lateinit var statusTitle: TextView
    private lateinit var statusMessage: TextView
    private lateinit var companyName: TextView
    private lateinit var deviceInfo: TextView
    
    /**
     * setLoading disables these while a request is running.
     */
    private lateinit var serialInput: EditText
    private lateinit var activateBtn: Button
    private lateinit var skipBtn: Button
    private lateinit var deactivateBtn: Button
    private lateinit var continueBtn: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var errorText: TextView
    
    override fun attachBaseContext(newBase: Context) {
        // The locale has to be applied to the base context before super, so that every string
        // resource loaded later uses the saved language. If nothing is saved it falls back to
        // "en"; the elvis covers a null result from getString.
        val prefs = newBase.getSharedPreferences("zamu_kiosk_prefs", Context.MODE_PRIVATE)
        val lang = prefs.getString("app_language", "en") ?: "en"
        super.attachBaseContext(ZamuKioskApp.setLocale(newBase, lang))
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        
        // This must come before initViews, which calls into the manager.
        licenseManager = LicenseManager(this)
        
        initViews()
        setupListeners()
        // The stored state is drawn at once, without waiting for the network. validateLicense then
        // redraws it once the check returns.
        updateUI()
        
        // Автоматическая валидация при запуске если уже есть лицензия
        if (licenseManager.hasLicense()) {
            validateLicense()
        }
    }
    
    private fun initViews() {
        statusContainer = findViewById(R.id.statusContainer)
        activateContainer = findViewById(R.id.activateContainer)
        
        statusIcon = findViewById(R.id.statusIcon)
        statusTitle = findViewById(R.id.statusTitle)
        statusMessage = findViewById(R.id.statusMessage)
        companyName = findViewById(R.id.companyName)
        deviceInfo = findViewById(R.id.deviceInfo)
        
        serialInput = findViewById(R.id.serialInput)
        activateBtn = findViewById(R.id.activateBtn)
        skipBtn = findViewById(R.id.skipBtn)
        deactivateBtn = findViewById(R.id.deactivateBtn)
        continueBtn = findViewById(R.id.continueBtn)
        progressBar = findViewById(R.id.progressBar)
        errorText = findViewById(R.id.errorText)
        
        // Показываем имя и ID устройства
        deviceInfo.text = "${licenseManager.getDeviceName()}\nID: ${licenseManager.getDeviceId().take(16)}..."
    }
    
    private fun setupListeners() {
        // Форматирование серийного номера при вводе
        serialInput.addTextChangedListener(object : TextWatcher {
            // s.replace below fires afterTextChanged again. While the flag is set, that nested
            // call returns at once instead of formatting again without end.
            private var isFormatting = false
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                if (isFormatting || s == null) return
                isFormatting = true
                
                // Hyphens and spaces are removed and the text is uppercased, so pasted or retyped
                // input is formatted the same way.
                val clean = s.toString().replace("-", "").replace(" ", "").uppercase()
                val formatted = StringBuilder()
                
                for (i in clean.indices) {
                    // A hyphen goes before indexes 4, 8 and 12 only. For example,
                    // "abcd1234efgh5678" becomes "ABCD-1234-EFGH-5678". Characters past the
                    // sixteenth get no more hyphens, so 20 characters end as "…-5678WXYZ".
                    if (i > 0 && i % 4 == 0 && i < 16) {
                        formatted.append("-")
                    }
                    formatted.append(clean[i])
                }
                
                val newText = formatted.toString()
                // The editable is only rewritten when the text changed, which avoids needless
                // edits and cursor moves.
                if (newText != s.toString()) {
                    s.replace(0, s.length, newText)
                }
                
                isFormatting = false
                
                // Включаем кнопку, когда серийный номер введён полностью
                activateBtn.isEnabled = clean.length >= 16
            }
        })
        
        // Each button gets a listener built with this activity and its own index, 0 to 3.
        activateBtn.setOnClickListener(LicenseViewClickListener(this, 0))
        skipBtn.setOnClickListener(LicenseViewClickListener(this, 1))
        deactivateBtn.setOnClickListener(LicenseViewClickListener(this, 2))
        continueBtn.setOnClickListener(LicenseViewClickListener(this, 3))
    }
    
    private fun updateUI() {
        // Both values are read fresh on every call, so this can be called again after any manager
        // operation.
        val hasLicense = licenseManager.hasLicense()
        val isCommercial = licenseManager.isCommercialUse()
        
        if (hasLicense) {
            statusContainer.visibility = View.VISIBLE
            activateContainer.visibility = View.GONE

            val info = licenseManager.getStoredLicenseInfo()
            companyName.text = info.company ?: "Unknown"
            
            when (info.status) {
                // The offline-valid status is shown the same way as online-valid. Only these two
                // statuses offer the continue button.
                LicenseStatus.VALID, LicenseStatus.OFFLINE_VALID -> {
                    statusIcon.text = "✅"
                    statusTitle.text = getString(R.string.license_valid)
                    val remainingDays = licenseManager.getRemainingOfflineDays()
                    statusMessage.text = getString(R.string.license_devices_info,
                        info.devicesUsed, info.devicesMax, info.devicesFree
                    ) + "\n" + getString(R.string.license_offline_days, remainingDays)
                    continueBtn.visibility = View.VISIBLE
                    deactivateBtn.visibility = View.VISIBLE
                }
                LicenseStatus.OFFLINE_EXPIRED -> {
                    statusIcon.text = "⚠️"
                    statusTitle.text = getString(R.string.license_offline_expired)
                    statusMessage.text = getString(R.string.license_connect_internet)
                    continueBtn.visibility = View.GONE
                    deactivateBtn.visibility = View.VISIBLE
                }
                LicenseStatus.EXPIRED -> {
                    statusIcon.text = "❌"
                    statusTitle.text = getString(R.string.license_expired)
                    statusMessage.text = getString(R.string.license_contact_support)
                    continueBtn.visibility = View.GONE
                    deactivateBtn.visibility = View.VISIBLE
                }
                else -> {
                    statusIcon.text = "❓"
                    statusTitle.text = getString(R.string.license_unknown)
                    statusMessage.text = info.errorMessage ?: ""
                    continueBtn.visibility = View.GONE
                    deactivateBtn.visibility = View.VISIBLE
                }
            }
        } else {
            statusContainer.visibility = View.GONE
            activateContainer.visibility = View.VISIBLE
            // Skipping is offered only when commercial use has not been chosen.
            skipBtn.visibility = if (isCommercial) View.GONE else View.VISIBLE
        }
    }
    
    private fun validateLicense() {
        setLoading(true)
        
        // lifecycleScope cancels the coroutine when the activity is destroyed, so no view is
        // touched after that.
        lifecycleScope.launch {
            val info = licenseManager.validate()
            setLoading(false)
            // The screen is redrawn from the manager's state, not from info.
            updateUI()
            
            when (info.status) {
                LicenseStatus.VALID, LicenseStatus.OFFLINE_VALID -> {
                    // Лицензия валидна
                }
                LicenseStatus.NOT_LICENSED -> {
                    // Нет лицензии
                }
                else -> {
                }
            }
        }
    }
    
    private fun activateLicense() {
        // Surrounding whitespace is trimmed, so a serial made only of spaces counts as empty. In
        // that case the error shows and no request is sent.
        val serial = serialInput.text.toString().trim()
        if (serial.isEmpty()) {
            showError(getString(R.string.license_enter_serial))
            return
        }
        
        setLoading(true)
        // Any error from an earlier attempt is hidden before the new request.
        errorText.visibility = View.GONE
        
        lifecycleScope.launch {
            val info = licenseManager.activate(serial)
            setLoading(false)
            
            when (info.status) {
                // Only VALID redraws the screen. Every other status, OFFLINE_VALID included,
                // leaves the form shown with an error. For example, DEVICE_LIMIT with 5 used of 5
                // allowed puts both numbers in the message.
                LicenseStatus.VALID -> {
                    updateUI()
                    Toast.makeText(this@LicenseActivity, 
                        getString(R.string.license_activated_success, info.company),
                        Toast.LENGTH_LONG).show()
                }
                LicenseStatus.INVALID_SERIAL -> {
                    showError(getString(R.string.license_invalid_serial))
                }
                LicenseStatus.DEVICE_LIMIT -> {
                    showError(getString(R.string.license_device_limit, info.devicesUsed, info.devicesMax))
                }
                LicenseStatus.EXPIRED -> {
                    showError(getString(R.string.license_serial_expired))
                }
                LicenseStatus.SERVER_ERROR -> {
                    showError(getString(R.string.license_server_error))
                }
                else -> {
                    showError(info.errorMessage ?: getString(R.string.license_unknown_error))
                }
            }
        }
    }
    
    private fun deactivateLicense() {
        setLoading(true)
        
        lifecycleScope.launch {
            // The result of deactivate is not read. The redraw afterwards shows whatever state the
            // manager now reports.
            licenseManager.deactivate()
            setLoading(false)
            updateUI()
            Toast.makeText(this@LicenseActivity, R.string.license_deactivated, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Disabling the buttons and input while a coroutine is running keeps a second activate or
     * deactivate request from starting.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        activateBtn.isEnabled = !loading
        deactivateBtn.isEnabled = !loading
        serialInput.isEnabled = !loading
    }
    
    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }
    
    private fun showSkipDialog() {
        // The positive button is built with index 0 (private use) and the negative with index 1
        // (commercial use).
        AlertDialog.Builder(this)
            .setTitle(R.string.license_skip_title)
            .setMessage(R.string.license_skip_message)
            .setPositiveButton(R.string.license_private_use, LicenseDialogClickListener(this, 0))
            .setNegativeButton(R.string.license_commercial_use, LicenseDialogClickListener(this, 1))
            .show()
    }
    
    private fun showDeactivateDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.license_deactivate_title)
            .setMessage(R.string.license_deactivate_message)
            .setPositiveButton(R.string.dialog_yes, LicenseDialogClickListener(this, 2))
            .setNegativeButton(R.string.dialog_no, null)
            .show()
    }
    
    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes this screen off the back stack, so pressing back in MainActivity does not
        // return here.
        finish()
    }
    
    /**
     * onBackPressed is deprecated, and the annotation silences that warning for this override.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Если лицензия не активирована и это коммерческое использование,
        // не даём вернуться назад
        if (licenseManager.isCommercialUse() && !licenseManager.hasLicense()) {
            // Here back reopens the choice dialog instead of closing the screen.
            showSkipDialog()
        } else {
            super.onBackPressed()
        }
    }
}
