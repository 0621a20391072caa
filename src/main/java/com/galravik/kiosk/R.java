package com.galravik.kiosk;

public final class R {

    public static final class color {
        public static int background = 2131099677;
        public static int background_light = 2131099680;
        public static int black = 2131099683;
        public static int card_background = 2131099694;
        public static int danger = 2131099699;
        public static int divider = 2131099742;
        public static int input_background = 2131099757;
        public static int primary = 2131100413;
        public static int primary_dark = 2131100414;
        public static int primary_light = 2131100417;
        public static int secondary = 2131100426;
        public static int secondary_dark = 2131100427;
        public static int success = 2131100432;
        public static int surface = 2131100433;
        public static int surface_light = 2131100434;
        public static int text_hint = 2131100441;
        public static int text_primary = 2131100442;
        public static int text_secondary = 2131100443;
        public static int warning = 2131100448;
        public static int white = 2131100449;

        private color() {
        }
    }

    public static final class drawable {
        public static int card_background = 2131230849;
        public static int ic_check = 2131230942;
        public static int ic_close = 2131230945;
        public static int ic_launcher_foreground = 2131230947;
        public static int ic_nav_back = 2131230955;
        public static int ic_nav_forward = 2131230956;
        public static int ic_notification = 2131230957;
        public static int ic_settings_overlay = 2131230959;
        public static int input_background = 2131230960;
        public static int nav_button_bg = 2131231019;
        public static int nav_buttons_bg = 2131231020;
        public static int overlay_button_bg = 2131231035;

        private drawable() {
        }
    }

    public static final class id {
        public static int activateBtn = 2131361862;
        public static int activateContainer = 2131361863;
        public static int adbHint = 2131361865;
        public static int adminUrlText = 2131361867;
        public static int autoReloadMinutesInput = 2131361886;
        public static int brightnessSeekBar = 2131361898;
        public static int brightnessValue = 2131361899;
        public static int btnBattery = 2131361900;
        public static int btnContinue = 2131361901;
        public static int btnDeviceAdmin = 2131361902;
        public static int btnNavBack = 2131361903;
        public static int btnNavForward = 2131361904;
        public static int btnOverlay = 2131361905;
        public static int btnRuntime = 2131361906;
        public static int btnScreenCapture = 2131361907;
        public static int btnSkip = 2131361908;
        public static int btnWriteSettings = 2131361909;
        public static int clearCertsBtn = 2131361928;
        public static int companyName = 2131361936;
        public static int continueBtn = 2131361946;
        public static int copyUrlBtn = 2131361949;
        public static int dailyRebootTimeInput = 2131361957;
        public static int deactivateBtn = 2131361959;
        public static int deviceAdminSection = 2131361971;
        public static int deviceInfo = 2131361972;
        public static int deviceIpText = 2131361973;
        public static int deviceOwnerStatus = 2131361974;
        public static int errorText = 2131362006;
        public static int exitKioskBtn = 2131362007;
        public static int externalAppPackageInput = 2131362060;
        public static int kioskExitTapsInput = 2131362116;
        public static int licenseBtn = 2131362122;
        public static int licenseContainer = 2131362123;
        public static int licenseHint = 2131362124;
        public static int licenseStatus = 2131362125;
        public static int licenseTitle = 2131362126;
        public static int mainContainer = 2131362135;
        public static int maxAttemptsInput = 2131362161;
        public static int mediaContainer = 2131362162;
        public static int navButtonsContainer = 2131362199;
        public static int pinCodeInput = 2131362251;
        public static int pinContainer = 2131362252;
        public static int pinError = 2131362253;
        public static int pinInput = 2131362254;
        public static int pinSubmitBtn = 2131362255;
        public static int progressBar = 2131362263;
        public static int removeDeviceOwnerBtn = 2131362270;
        public static int resetBtn = 2131362272;
        public static int saveBtn = 2131362281;
        public static int screenOffEndInput = 2131362287;
        public static int screenOffStartInput = 2131362288;
        public static int screensaverInput = 2131362289;
        public static int screensaverUrlInput = 2131362290;
        public static int selectAppBtn = 2131362308;
        public static int serialInput = 2131362312;
        public static int serverStatusText = 2131362313;
        public static int serverUrlText = 2131362314;
        public static int skipBtn = 2131362322;
        public static int statusBattery = 2131362351;
        public static int statusContainer = 2131362352;
        public static int statusDeviceAdmin = 2131362353;
        public static int statusIcon = 2131362354;
        public static int statusMessage = 2131362355;
        public static int statusOverlay = 2131362356;
        public static int statusRuntime = 2131362357;
        public static int statusScreenCapture = 2131362358;
        public static int statusTitle = 2131362359;
        public static int statusWriteSettings = 2131362360;
        public static int switch24hFormat = 2131362368;
        public static int switchAutoLaunch = 2131362369;
        public static int switchAutoReload = 2131362370;
        public static int switchDailyReboot = 2131362371;
        public static int switchDesktopMode = 2131362372;
        public static int switchExternalApp = 2131362373;
        public static int switchKioskMode = 2131362374;
        public static int switchPinToScreen = 2131362375;
        public static int switchScreenOffEnabled = 2131362376;
        public static int switchScreenOffUse24h = 2131362377;
        public static int switchScreenOn = 2131362378;
        public static int switchShowNavButtons = 2131362379;
        public static int switchShowOverlay = 2131362380;
        public static int switchStatusBar = 2131362381;
        public static int switchTestMode = 2131362382;
        public static int switchWebServer = 2131362383;
        public static int urlInput = 2131362436;
        public static int webPasswordInput = 2131362448;
        public static int webPortInput = 2131362449;
        public static int webView = 2131362450;
        public static int webViewContainer = 2131362451;
        public static int wifiSettingsBtn = 2131362454;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_license = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_permission = 2131558430;
        public static int activity_settings = 2131558431;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int admin_apps = 2131820571;
        public static int admin_battery = 2131820572;
        public static int admin_device_owner = 2131820573;
        public static int admin_live_view = 2131820574;
        public static int admin_login = 2131820575;
        public static int admin_logout = 2131820576;
        public static int admin_password_placeholder = 2131820577;
        public static int admin_reboot = 2131820578;
        public static int admin_reload = 2131820579;
        public static int admin_screenshot = 2131820580;
        public static int admin_settings = 2131820581;
        public static int admin_status = 2131820582;
        public static int admin_title = 2131820583;
        public static int admin_upload_apk = 2131820584;
        public static int admin_uptime = 2131820585;
        public static int admin_wifi = 2131820586;
        public static int admin_wrong_password = 2131820587;
        public static int app_name = 2131820589;
        public static int dialog_cancel = 2131820613;
        public static int dialog_confirm = 2131820614;
        public static int dialog_no = 2131820615;
        public static int dialog_ok = 2131820616;
        public static int dialog_yes = 2131820617;
        public static int error_app_not_found = 2131820620;
        public static int error_install_failed = 2131820622;
        public static int error_loading_page = 2131820623;
        public static int error_no_connection = 2131820624;
        public static int error_ssl_certificate = 2131820625;
        public static int license_activate = 2131820688;
        public static int license_activated_success = 2131820689;
        public static int license_commercial_use = 2131820690;
        public static int license_connect_internet = 2131820691;
        public static int license_contact_support = 2131820692;
        public static int license_continue = 2131820693;
        public static int license_deactivate = 2131820694;
        public static int license_deactivate_message = 2131820695;
        public static int license_deactivate_title = 2131820696;
        public static int license_deactivated = 2131820697;
        public static int license_device_limit = 2131820698;
        public static int license_devices_info = 2131820699;
        public static int license_enter_serial = 2131820700;
        public static int license_enter_serial_desc = 2131820701;
        public static int license_enter_serial_title = 2131820702;
        public static int license_expired = 2131820703;
        public static int license_free_hint = 2131820704;
        public static int license_invalid_serial = 2131820705;
        public static int license_manage = 2131820706;
        public static int license_offline_days = 2131820707;
        public static int license_offline_expired = 2131820708;
        public static int license_private_use = 2131820709;
        public static int license_section_title = 2131820710;
        public static int license_serial_expired = 2131820711;
        public static int license_server_error = 2131820712;
        public static int license_skip = 2131820713;
        public static int license_skip_message = 2131820714;
        public static int license_skip_title = 2131820715;
        public static int license_status_licensed = 2131820716;
        public static int license_status_unlicensed = 2131820717;
        public static int license_title = 2131820718;
        public static int license_unknown = 2131820719;
        public static int license_unknown_error = 2131820720;
        public static int license_valid = 2131820721;
        public static int media_no_files = 2131820816;
        public static int media_upload_hint = 2131820817;
        public static int notification_admin_port = 2131820883;
        public static int notification_admin_running = 2131820884;
        public static int notification_channel_name = 2131820885;
        public static int permission_all_granted = 2131820893;
        public static int permission_camera = 2131820894;
        public static int permission_camera_desc = 2131820895;
        public static int permission_denied = 2131820896;
        public static int permission_device_owner = 2131820897;
        public static int permission_device_owner_desc = 2131820898;
        public static int permission_grant = 2131820899;
        public static int permission_granted = 2131820900;
        public static int permission_install_apps = 2131820901;
        public static int permission_install_apps_desc = 2131820902;
        public static int permission_microphone = 2131820903;
        public static int permission_microphone_desc = 2131820904;
        public static int permission_overlay = 2131820905;
        public static int permission_overlay_desc = 2131820906;
        public static int permission_setup_adb = 2131820907;
        public static int permission_some_missing = 2131820908;
        public static int permission_start_kiosk = 2131820909;
        public static int permission_subtitle = 2131820910;
        public static int permission_title = 2131820911;
        public static int permission_write_settings = 2131820912;
        public static int permission_write_settings_desc = 2131820913;
        public static int pin_attempts_remaining = 2131820914;
        public static int pin_dialog_message = 2131820915;
        public static int pin_dialog_title = 2131820916;
        public static int pin_incorrect = 2131820917;
        public static int pin_locked = 2131820918;
        public static int settings_admin_enabled = 2131820927;
        public static int settings_admin_password = 2131820928;
        public static int settings_admin_port = 2131820929;
        public static int settings_admin_url = 2131820930;
        public static int settings_app_installed = 2131820931;
        public static int settings_app_uninstalled = 2131820932;
        public static int settings_app_version = 2131820933;
        public static int settings_auto_reload = 2131820934;
        public static int settings_brightness = 2131820935;
        public static int settings_cancel = 2131820936;
        public static int settings_certificate_info = 2131820937;
        public static int settings_clear_ssl = 2131820938;
        public static int settings_confirm_uninstall = 2131820939;
        public static int settings_daily_reboot = 2131820940;
        public static int settings_desktop_mode = 2131820941;
        public static int settings_device_owner_status = 2131820942;
        public static int settings_exit_taps = 2131820943;
        public static int settings_external_app_mode = 2131820944;
        public static int settings_fullscreen = 2131820945;
        public static int settings_generate_certificate = 2131820946;
        public static int settings_https_enabled = 2131820947;
        public static int settings_import_certificate = 2131820948;
        public static int settings_inactivity_reload = 2131820949;
        public static int settings_install_apk = 2131820950;
        public static int settings_kiosk_url = 2131820951;
        public static int settings_language_english = 2131820952;
        public static int settings_language_french = 2131820953;
        public static int settings_language_german = 2131820954;
        public static int settings_language_spanish = 2131820955;
        public static int settings_max_pin_attempts = 2131820956;
        public static int settings_no_app_selected = 2131820957;
        public static int settings_no_certificate = 2131820958;
        public static int settings_pin_code = 2131820959;
        public static int settings_reboot_time = 2131820960;
        public static int settings_remove_device_owner = 2131820961;
        public static int settings_reset_settings = 2131820962;
        public static int settings_restart_app = 2131820963;
        public static int settings_save = 2131820964;
        public static int settings_saved = 2131820965;
        public static int settings_screen_always_on = 2131820966;
        public static int settings_screen_off_enabled = 2131820967;
        public static int settings_screen_off_time = 2131820968;
        public static int settings_screen_on_time = 2131820969;
        public static int settings_screensaver_enabled = 2131820970;
        public static int settings_screensaver_timeout = 2131820971;
        public static int settings_screensaver_url = 2131820972;
        public static int settings_section_admin = 2131820973;
        public static int settings_section_apps = 2131820974;
        public static int settings_section_certificate = 2131820975;
        public static int settings_section_display = 2131820976;
        public static int settings_section_external_app = 2131820977;
        public static int settings_section_language = 2131820978;
        public static int settings_section_schedule = 2131820979;
        public static int settings_section_screen = 2131820980;
        public static int settings_section_security = 2131820981;
        public static int settings_section_system = 2131820982;
        public static int settings_section_url = 2131820983;
        public static int settings_select_apk = 2131820984;
        public static int settings_select_app = 2131820985;
        public static int settings_selected_app = 2131820986;
        public static int settings_show_nav_buttons = 2131820987;
        public static int settings_show_status_bar = 2131820988;
        public static int settings_start_app = 2131820989;
        public static int settings_stop_app = 2131820990;
        public static int settings_test_mode = 2131820991;
        public static int settings_time_format_24h = 2131820992;
        public static int settings_title = 2131820993;
        public static int settings_trust_ssl = 2131820994;
        public static int settings_uninstall_app = 2131820995;
        public static int settings_uninstall_message = 2131820996;
        public static int settings_update_app = 2131820997;
        public static int settings_url_mode = 2131820998;
        public static int settings_wifi_settings = 2131820999;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ZamuKiosk = 2131886777;
        public static int Theme_ZamuKiosk_Fullscreen = 2131886778;

        private style() {
        }
    }

    public static final class xml {
        public static int device_admin = 2132017152;
        public static int file_paths = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
