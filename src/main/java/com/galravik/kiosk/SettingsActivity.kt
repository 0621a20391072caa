package com.galravik.kiosk

import android.app.admin.DevicePolicyManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import base.BaseActivity
import com.galravik.kiosk.databinding.ActivitySettingsBinding

/**
 * The settings screen behind the PIN: every kiosk setting of PrefsManager, the web admin's state,
 * the licence and the device owner.
 */
class SettingsActivity : BaseActivity() {

    companion object {
        /** Set by the kiosk screen when its PIN dialog already checked the PIN. */
        const val EXTRA_PIN_VERIFIED = "pin_verified"

        @JvmStatic
        fun onSwitchCheckedChange(activity: SettingsActivity, button: CompoundButton, checked: Boolean) =
            activity.updateDependentViews()

        /** Save: stores every field and returns to the kiosk screen. */
        @JvmStatic
        fun onButtonClick0(activity: SettingsActivity, view: View) = activity.save()

        /** Reset: asks, then clears every setting. */
        @JvmStatic
        fun onButtonClick1(activity: SettingsActivity, view: View) =
            activity.confirm(activity.binding.resetBtn.text, 0)

        /** Select app: a list of the launchable apps. */
        @JvmStatic
        fun onButtonClick2(activity: SettingsActivity, view: View) {
            val pm = activity.packageManager
            val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .filter { it.activityInfo.packageName != activity.packageName }
                .sortedWith(ResolveLabelComparator(pm))
            AlertDialog.Builder(activity)
                .setTitle(R.string.settings_select_app)
                .setItems(apps.map { it.loadLabel(pm) }.toTypedArray(), SslOrUninstallDialogClickListener(apps, activity, pm, 1))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }

        /** Copy URL: the admin URL to the clipboard. */
        @JvmStatic
        fun onButtonClick3(activity: SettingsActivity, view: View) {
            activity.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText("admin", activity.adminUrl()))
            Toast.makeText(activity, activity.adminUrl(), Toast.LENGTH_SHORT).show()
        }

        /** Wi-Fi: the system's Wi-Fi settings. */
        @JvmStatic
        fun onButtonClick4(activity: SettingsActivity, view: View) {
            activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        /** Exit kiosk: asks, then leaves lock task and the app. */
        @JvmStatic
        fun onButtonClick5(activity: SettingsActivity, view: View) =
            activity.confirm(activity.binding.exitKioskBtn.text, 2)

        /** Clear certificates: forgets every trusted SSL certificate. */
        @JvmStatic
        fun onButtonClick6(activity: SettingsActivity, view: View) {
            activity.prefs.clearTrustedCerts()
            Toast.makeText(activity, R.string.settings_clear_ssl, Toast.LENGTH_SHORT).show()
        }

        /** Remove device owner: asks, then clears it. */
        @JvmStatic
        fun onButtonClick7(activity: SettingsActivity, view: View) =
            activity.confirm(activity.binding.removeDeviceOwnerBtn.text, 1)

        /** Licence: the licence screen. */
        @JvmStatic
        fun onButtonClick8(activity: SettingsActivity, view: View) {
            activity.startActivity(Intent(activity, LicenseActivity::class.java))
        }

        /** PIN submit at the gate. */
        @JvmStatic
        fun onButtonClick9(activity: SettingsActivity, view: View) = activity.checkPin()

        /** Reset confirmed. */
        @JvmStatic
        fun onDialogButtonClick0(activity: SettingsActivity, dialog: DialogInterface, which: Int) {
            activity.prefs.resetAll()
            activity.loadValues()
            Toast.makeText(activity, R.string.settings_reset_settings, Toast.LENGTH_SHORT).show()
        }

        /** Remove device owner confirmed. */
        @JvmStatic
        fun onDialogButtonClick1(activity: SettingsActivity, dialog: DialogInterface, which: Int) {
            activity.getSystemService(DevicePolicyManager::class.java).clearDeviceOwnerApp(activity.packageName)
            activity.loadValues()
        }

        /** Exit kiosk confirmed. */
        @JvmStatic
        fun onDialogButtonClick2(activity: SettingsActivity, dialog: DialogInterface, which: Int) {
            MainActivity.current?.let {
                try {
                    it.stopLockTask()
                } catch (e: Exception) {
                    // not in lock task mode
                }
            }
            activity.finishAffinity()
        }

        @JvmStatic
        fun onAppChosen(apps: List<ResolveInfo>, activity: SettingsActivity, pm: PackageManager, dialog: DialogInterface, which: Int) {
            val packageName = apps[which].activityInfo.packageName
            activity.prefs.externalAppPackage = packageName
            activity.binding.externalAppPackageInput.setText(packageName)
        }
    }

    lateinit var binding: ActivitySettingsBinding
    lateinit var prefs: PrefsManager
    private lateinit var licenseManager: LicenseManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PrefsManager(this)
        licenseManager = LicenseManager(this)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        listOf(binding.saveBtn, binding.resetBtn, binding.selectAppBtn, binding.copyUrlBtn, binding.wifiSettingsBtn,
            binding.exitKioskBtn, binding.clearCertsBtn, binding.removeDeviceOwnerBtn, binding.licenseBtn, binding.pinSubmitBtn)
            .forEachIndexed { index, button -> button.setOnClickListener(SettingsClickListener(this, index)) }
        switches().forEach { it.first.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 0)) }
        binding.brightnessSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                binding.brightnessValue.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        if (intent.getBooleanExtra(EXTRA_PIN_VERIFIED, false)) showSettings()
    }

    override fun onResume() {
        super.onResume()
        if (binding.mainContainer.visibility == View.VISIBLE) loadValues()
    }

    /**
     * Each switch with the PrefsManager value it shows and saves.
     */
    private fun switches() = with(binding) {
        listOf(
            switchExternalApp to prefs::externalAppMode,
            switchDesktopMode to prefs::desktopMode,
            switchAutoReload to prefs::autoReload,
            switchScreenOn to prefs::screenAlwaysOn,
            switchStatusBar to prefs::showStatusBar,
            switchShowNavButtons to prefs::showNavButtons,
            switchShowOverlay to prefs::showOverlayButton,
            switchScreenOffEnabled to prefs::screenOffEnabled,
            switchScreenOffUse24h to prefs::screenOffUse24h,
            switchDailyReboot to prefs::dailyRebootEnabled,
            switch24hFormat to prefs::use24hFormat,
            switchKioskMode to prefs::kioskMode,
            switchPinToScreen to prefs::pinAppToScreen,
            switchAutoLaunch to prefs::autoLaunch,
            switchTestMode to prefs::testMode,
            switchWebServer to prefs::webServerEnabled
        )
    }

    /**
     * Each number field with the PrefsManager value it shows and saves.
     */
    private fun numberFields() = with(binding) {
        listOf(
            maxAttemptsInput to prefs::maxPinAttempts,
            kioskExitTapsInput to prefs::kioskExitTaps,
            autoReloadMinutesInput to prefs::autoReloadMinutes,
            screensaverInput to prefs::screensaverTimeout,
            webPortInput to prefs::webServerPort
        )
    }

    /**
     * Each text field with the PrefsManager value it shows and saves; empty input keeps the value.
     */
    private fun textFields() = with(binding) {
        listOf(
            urlInput to prefs::kioskUrl,
            pinCodeInput to prefs::pinCode,
            screensaverUrlInput to prefs::screensaverUrl,
            screenOffStartInput to prefs::screenOffStart,
            screenOffEndInput to prefs::screenOffEnd,
            dailyRebootTimeInput to prefs::dailyRebootTime,
            externalAppPackageInput to prefs::externalAppPackage
        )
    }

    private fun checkPin() {
        val error = pinError(prefs, binding.pinInput.text.toString())
        if (error == null) {
            showSettings()
            return
        }
        binding.pinError.text = error
        binding.pinError.visibility = View.VISIBLE
        binding.pinInput.text?.clear()
    }

    private fun showSettings() {
        binding.pinContainer.visibility = View.GONE
        binding.mainContainer.visibility = View.VISIBLE
        loadValues()
    }

    fun adminUrl(): String = "http://${WebServerService.getDeviceIp() ?: "127.0.0.1"}:${prefs.webServerPort}"

    fun loadValues() {
        switches().forEach { (switch, setting) -> switch.isChecked = setting.get() }
        numberFields().forEach { (field, setting) -> field.setText(setting.get().toString()) }
        textFields().forEach { (field, setting) -> field.setText(setting.get()) }
        binding.webPasswordInput.setText("")
        binding.brightnessSeekBar.progress = prefs.brightness
        binding.brightnessValue.text = "${prefs.brightness}%"

        val running = WebServerService.isRunning
        binding.serverStatusText.text = "${getString(R.string.settings_admin_enabled)}: " +
            getString(if (running) R.string.dialog_yes else R.string.dialog_no)
        binding.serverUrlText.text = adminUrl()
        binding.adminUrlText.text = getString(R.string.settings_admin_url, "${adminUrl()}/admin")
        binding.deviceIpText.text = "IP: ${WebServerService.getDeviceIp() ?: "--"}"

        val deviceOwner = getSystemService(DevicePolicyManager::class.java).isDeviceOwnerApp(packageName)
        binding.deviceOwnerStatus.text = getString(R.string.settings_device_owner_status,
            getString(if (deviceOwner) R.string.dialog_yes else R.string.dialog_no))
        binding.removeDeviceOwnerBtn.visibility = if (deviceOwner) View.VISIBLE else View.GONE

        val license = licenseManager.getStoredLicenseInfo()
        binding.licenseStatus.text = if (licenseManager.hasLicense() && license.company != null) {
            getString(R.string.license_status_licensed, license.company)
        } else {
            getString(R.string.license_status_unlicensed)
        }
        binding.licenseHint.visibility = if (licenseManager.hasLicense()) View.GONE else View.VISIBLE
        updateDependentViews()
    }

    private fun updateDependentViews() = with(binding) {
        externalAppPackageInput.isEnabled = switchExternalApp.isChecked
        selectAppBtn.isEnabled = switchExternalApp.isChecked
        screenOffStartInput.isEnabled = switchScreenOffEnabled.isChecked
        screenOffEndInput.isEnabled = switchScreenOffEnabled.isChecked
        dailyRebootTimeInput.isEnabled = switchDailyReboot.isChecked
        webPortInput.isEnabled = switchWebServer.isChecked
        webPasswordInput.isEnabled = switchWebServer.isChecked
    }

    private fun save() {
        val oldPort = prefs.webServerPort
        switches().forEach { (switch, setting) -> setting.set(switch.isChecked) }
        numberFields().forEach { (field, setting) -> field.text.toString().toIntOrNull()?.let { setting.set(it) } }
        textFields().forEach { (field, setting) -> field.text.toString().trim().takeIf { it.isNotEmpty() }?.let { setting.set(it) } }
        binding.webPasswordInput.text.toString().takeIf { it.isNotEmpty() }?.let { prefs.setWebPassword(it) }
        prefs.brightness = binding.brightnessSeekBar.progress

        if (!prefs.webServerEnabled || prefs.webServerPort != oldPort) WebServerService.stop(this)
        if (prefs.webServerEnabled) WebServerService.start(this)
        MainActivity.current?.onSettingsChanged()
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun confirm(title: CharSequence, dialogIndex: Int) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(R.string.dialog_confirm)
            .setPositiveButton(R.string.dialog_yes, SettingsDialogListener(this, dialogIndex))
            .setNegativeButton(R.string.dialog_no, null)
            .show()
    }
}
