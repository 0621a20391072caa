/*
 * Persists settings in one private SharedPreferences file and exposes each setting as a typed
 * property whose getter supplies a default and whose setter writes straight through, some of them
 * clamping the value first. Nothing is cached: every read goes to the preferences and every write
 * is its own edit. On top of the properties sit a web password check that compares SHA-256 hex
 * digests, a PIN lockout built from a failure counter and an end timestamp, and a host whitelist
 * check. Settings can also be exported and imported as JSON text or as a Map, each with its own
 * set of keys.
 */
package com.galravik.kiosk

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.security.MessageDigest

/**
 * Управление настройками приложения
 */
class PrefsManager(context: Context) {

    /**
     * Key names are public constants so other code can read or watch the same preference entries;
     * the DEFAULT_ values feed the property getters whenever a key has never been written.
     */
    companion object {
        /**
         * Name of the single preferences file behind every property; changing it makes all
         * existing settings invisible, and every getter would then fall back to its default.
         */
        private const val PREFS_NAME = "zamu_kiosk_prefs"

        // Ключи настроек
        const val KEY_KIOSK_URL = "kiosk_url"
        /**
         * Holds the PIN as the string that was set, not as a digest; toMap includes it, while
         * toJson leaves it out.
         */
        const val KEY_PIN_CODE = "pin_code"
        const val KEY_PIN_APP_TO_SCREEN = "pin_app_to_screen"
        const val KEY_AUTO_RELOAD = "auto_reload"
        const val KEY_SHOW_STATUS_BAR = "show_status_bar"
        const val KEY_FIRST_RUN = "first_run"
        const val KEY_AUTO_LAUNCH = "auto_launch"
        const val KEY_SCREEN_ALWAYS_ON = "screen_always_on"
        const val KEY_SHOW_IP_OVERLAY = "show_ip_overlay"
        /**
         * The brightness setter keeps the stored value within 0 to 100, so -5 stores 0 and 150
         * stores 100.
         */
        const val KEY_BRIGHTNESS = "brightness"
        /**
         * The screensaverTimeout setter stores negatives as 0; positive values are kept as given.
         */
        const val KEY_SCREENSAVER_TIMEOUT = "screensaver_timeout"
        const val KEY_TEST_MODE = "test_mode"
        /**
         * Counter and lockout end time are written by recordFailedPinAttempt and cleared together
         * by resetPinAttempts; isPinLockedOut reads the end time and may clear both.
         */
        const val KEY_FAILED_PIN_ATTEMPTS = "failed_pin_attempts"
        /**
         * Stored as epoch milliseconds taken from System.currentTimeMillis, with 0 meaning no
         * lockout has been set.
         */
        const val KEY_PIN_LOCKOUT_UNTIL = "pin_lockout_until"
        /**
         * Limit compared against the failure counter; the setter keeps it within 1 to 100.
         */
        const val KEY_MAX_PIN_ATTEMPTS = "max_pin_attempts"
        const val KEY_WEB_SERVER_ENABLED = "web_server_enabled"
        /**
         * Holds a lowercase hex SHA-256 digest, never the password itself; when the key is absent
         * the getter falls back to the digest of the default web password.
         */
        const val KEY_WEB_PASSWORD_HASH = "web_password_hash"
        /**
         * Read and written through webServerPort, whose setter keeps values within 1024 to 65535.
         */
        const val KEY_WEB_SERVER_PORT = "web_server_port"
        const val KEY_SCREEN_CAPTURE_ENABLED = "screen_capture_enabled"

        // Внешнее приложение
        const val KEY_EXTERNAL_APP_PACKAGE = "external_app_package"
        const val KEY_EXTERNAL_APP_ACTIVITY = "external_app_activity"
        const val KEY_EXTERNAL_APP_MODE = "external_app_mode"

        // Плавающая кнопка
        const val KEY_SHOW_OVERLAY_BUTTON = "show_overlay_button"

        // Периодическая перезагрузка
        const val KEY_DAILY_REBOOT_ENABLED = "daily_reboot_enabled"
        const val KEY_DAILY_REBOOT_TIME = "daily_reboot_time"

        const val KEY_KIOSK_MODE = "kiosk_mode"
        const val KEY_KIOSK_EXIT_TAPS = "kiosk_exit_taps"
        const val KEY_SHOW_NAV_BUTTONS = "show_nav_buttons"
        const val KEY_DESKTOP_MODE = "desktop_mode"
        /**
         * Read through autoReloadMinutes, whose setter keeps it within 0 to 1440, the number of
         * minutes in a day (24 × 60).
         */
        const val KEY_AUTO_RELOAD_MINUTES = "auto_reload_minutes"

        // Язык интерфейса
        const val KEY_APP_LANGUAGE = "app_language"

        // Настройки экрана выключения
        const val KEY_SCREEN_OFF_ENABLED = "screen_off_enabled"
        const val KEY_SCREEN_OFF_START = "screen_off_start"
        const val KEY_SCREEN_OFF_END = "screen_off_end"
        const val KEY_USE_24H_FORMAT = "use_24h_format"

        // Расширенные настройки
        const val KEY_HTTPS_ENABLED = "https_enabled"
        const val KEY_SCREEN_ROTATION = "screen_rotation"
        /**
         * Stored as a string set of certificate fingerprints and changed only through the
         * trustedCerts property and its two helpers.
         */
        const val KEY_TRUSTED_CERTS = "trusted_certs"
        const val KEY_CUSTOM_CERT_PATH = "custom_cert_path"
        const val KEY_CUSTOM_CERT_KEY_PATH = "custom_cert_key_path"

        // Офлайн режим
        const val KEY_OFFLINE_MODE_ENABLED = "offline_mode_enabled"
        const val KEY_OFFLINE_HTML = "offline_html"

        // Запланированная перезагрузка
        const val KEY_SCHEDULED_REBOOT_ENABLED = "scheduled_reboot_enabled"
        const val KEY_SCHEDULED_REBOOT_TIME = "scheduled_reboot_time"

        // Watchdog
        const val KEY_WATCHDOG_ENABLED = "watchdog_enabled"
        const val KEY_WATCHDOG_INTERVAL = "watchdog_interval"

        // Белый список URL
        const val KEY_URL_WHITELIST_ENABLED = "url_whitelist_enabled"
        /**
         * The whitelist is stored as text with one domain per line; isUrlAllowed and
         * getWhitelistDomains split it on line feeds.
         */
        const val KEY_URL_WHITELIST = "url_whitelist"

        // Аналитика
        const val KEY_ANALYTICS_ENABLED = "analytics_enabled"
        const val KEY_ANALYTICS_SERVER_URL = "analytics_server_url"
        const val KEY_ANALYTICS_INTERVAL = "analytics_interval"
        /**
         * The ID is created lazily by the analyticsDeviceId getter the first time it is read, not
         * when settings are first saved.
         */
        const val KEY_ANALYTICS_DEVICE_ID = "analytics_device_id"
        const val KEY_ANALYTICS_INCLUDE_URL = "analytics_include_url"
        const val KEY_ANALYTICS_DEVICE_NAME = "analytics_device_name"

        // Медиа режим (слайдшоу)
        const val KEY_MEDIA_MODE = "media_mode"
        const val KEY_MEDIA_INTERVAL = "media_interval"
        const val KEY_MEDIA_TRANSITION = "media_transition"
        const val KEY_MEDIA_SHUFFLE = "media_shuffle"
        const val KEY_MEDIA_LOOP = "media_loop"
        const val KEY_MEDIA_INCLUDE_EXTERNAL = "media_include_external"
        const val KEY_MEDIA_EXTERNAL_ONLY = "media_external_only"  // Использовать только внешние медиа
        const val KEY_MEDIA_VIDEO_FULL = "media_video_full"
        const val KEY_MEDIA_MUTE = "media_mute"

        // Screensaver URL (для URL-заставки)
        const val KEY_SCREENSAVER_TYPE = "screensaver_type"
        const val KEY_SCREENSAVER_URL = "screensaver_url"

        // Погодный виджет
        const val KEY_WEATHER_ENABLED = "weather_enabled"
        const val KEY_WEATHER_LOCATION = "weather_location"
        const val KEY_WEATHER_POSITION = "weather_position"
        const val KEY_WEATHER_SIZE = "weather_size"
        const val KEY_WEATHER_UPDATE_INTERVAL = "weather_update_interval"
        const val KEY_WEATHER_BG_COLOR = "weather_bg_color"
        const val KEY_WEATHER_TEXT_COLOR = "weather_text_color"

        // Первое подключение администратора
        const val KEY_ADMIN_FIRST_CONNECT = "admin_first_connect"

        /**
         * kioskUrl returns this when nothing is stored, and hasCustomUrl treats a stored copy of
         * it as not custom.
         */
        const val DEFAULT_URL = "https://www.google.com/"
        const val DEFAULT_PIN = "1234"
        const val DEFAULT_WEB_PASSWORD = "2580"
        /**
         * Lies inside the 1024 to 65535 range the port setter enforces, so the default and every
         * written value obey the same bounds.
         */
        const val DEFAULT_PORT = 2424
        /**
         * With this default the fifth recorded failure starts a lockout: the counter reaches 5 and
         * 5 >= 5 holds.
         */
        const val DEFAULT_MAX_ATTEMPTS = 5
        /**
         * appLanguage stores any string it is given; nothing here checks it against a list of
         * languages.
         */
        const val DEFAULT_LANGUAGE = "en"

        // Время блокировки (15 минут)
        const val LOCKOUT_DURATION_MS = 15 * 60 * 1000L
    }

    /**
     * Every property goes through this one instance. Writes use the core-ktx edit block with its
     * default of apply, so the in-memory value changes at once and the disk write happens in the
     * background.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // URL для киоска
    var kioskUrl: String
        get() = prefs.getString(KEY_KIOSK_URL, DEFAULT_URL) ?: DEFAULT_URL
        set(value) = prefs.edit { putString(KEY_KIOSK_URL, value) }

    // PIN код
    var pinCode: String
        get() = prefs.getString(KEY_PIN_CODE, DEFAULT_PIN) ?: DEFAULT_PIN
        set(value) = prefs.edit { putString(KEY_PIN_CODE, value) }

    // Закрепить к экрану
    var pinAppToScreen: Boolean
        get() = prefs.getBoolean(KEY_PIN_APP_TO_SCREEN, false)
        set(value) = prefs.edit { putBoolean(KEY_PIN_APP_TO_SCREEN, value) }

    // Автоперезагрузка
    var autoReload: Boolean
        get() = prefs.getBoolean(KEY_AUTO_RELOAD, true)
        set(value) = prefs.edit { putBoolean(KEY_AUTO_RELOAD, value) }

    // Показывать статус бар
    var showStatusBar: Boolean
        get() = prefs.getBoolean(KEY_SHOW_STATUS_BAR, false)
        set(value) = prefs.edit { putBoolean(KEY_SHOW_STATUS_BAR, value) }

    // Первый запуск
    var isFirstRun: Boolean
        get() = prefs.getBoolean(KEY_FIRST_RUN, true)
        set(value) = prefs.edit { putBoolean(KEY_FIRST_RUN, value) }

    // Автозапуск при загрузке
    var autoLaunch: Boolean
        get() = prefs.getBoolean(KEY_AUTO_LAUNCH, true)
        set(value) = prefs.edit { putBoolean(KEY_AUTO_LAUNCH, value) }

    // Экран всегда включен
    var screenAlwaysOn: Boolean
        get() = prefs.getBoolean(KEY_SCREEN_ALWAYS_ON, true)
        set(value) = prefs.edit { putBoolean(KEY_SCREEN_ALWAYS_ON, value) }

    // Яркость экрана (0-100)
    var brightness: Int
        get() = prefs.getInt(KEY_BRIGHTNESS, 100)
        set(value) = prefs.edit { putInt(KEY_BRIGHTNESS, value.coerceIn(0, 100)) }

    // Таймаут скринсейвера (не меньше 0)
    var screensaverTimeout: Int
        get() = prefs.getInt(KEY_SCREENSAVER_TIMEOUT, 0)
        set(value) = prefs.edit { putInt(KEY_SCREENSAVER_TIMEOUT, value.coerceAtLeast(0)) }

    // Тестовый режим
    var testMode: Boolean
        get() = prefs.getBoolean(KEY_TEST_MODE, true)
        set(value) = prefs.edit { putBoolean(KEY_TEST_MODE, value) }

    // Неудачные попытки PIN
    var failedPinAttempts: Int
        get() = prefs.getInt(KEY_FAILED_PIN_ATTEMPTS, 0)
        set(value) = prefs.edit { putInt(KEY_FAILED_PIN_ATTEMPTS, value) }

    // Максимальное количество попыток PIN (1-100)
    var maxPinAttempts: Int
        get() = prefs.getInt(KEY_MAX_PIN_ATTEMPTS, DEFAULT_MAX_ATTEMPTS)
        set(value) = prefs.edit { putInt(KEY_MAX_PIN_ATTEMPTS, value.coerceIn(1, 100)) }

    // Время окончания блокировки после неудачных попыток (timestamp)
    var pinLockoutUntil: Long
        get() = prefs.getLong(KEY_PIN_LOCKOUT_UNTIL, 0L)
        set(value) = prefs.edit { putLong(KEY_PIN_LOCKOUT_UNTIL, value) }

    // Веб-сервер включён
    var webServerEnabled: Boolean
        get() = prefs.getBoolean(KEY_WEB_SERVER_ENABLED, true)
        set(value) = prefs.edit { putBoolean(KEY_WEB_SERVER_ENABLED, value) }

    // Порт веб-сервера
    var webServerPort: Int
        get() = prefs.getInt(KEY_WEB_SERVER_PORT, DEFAULT_PORT)
        set(value) = prefs.edit { putInt(KEY_WEB_SERVER_PORT, value.coerceIn(1024, 65535)) }

    // Хэш пароля веб-интерфейса
    private var webPasswordHash: String
        get() = prefs.getString(KEY_WEB_PASSWORD_HASH, hashPassword(DEFAULT_WEB_PASSWORD)) ?: hashPassword(DEFAULT_WEB_PASSWORD)
        set(value) = prefs.edit { putString(KEY_WEB_PASSWORD_HASH, value) }

    // Разрешить захват экрана (скриншоты)
    var screenCaptureEnabled: Boolean
        get() = prefs.getBoolean(KEY_SCREEN_CAPTURE_ENABLED, true)
        set(value) = prefs.edit { putBoolean(KEY_SCREEN_CAPTURE_ENABLED, value) }

    // Показывать плавающую кнопку
    var showOverlayButton: Boolean
        get() = prefs.getBoolean(KEY_SHOW_OVERLAY_BUTTON, true)
        set(value) = prefs.edit { putBoolean(KEY_SHOW_OVERLAY_BUTTON, value) }

    // Периодическая перезагрузка
    var dailyRebootEnabled: Boolean
        get() = prefs.getBoolean(KEY_DAILY_REBOOT_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_DAILY_REBOOT_ENABLED, value) }

    /**
     * Time of day as text, defaulting to 03:00; the setter stores any string without checking its
     * format, so parsing is left to whoever reads it.
     */
    var dailyRebootTime: String
        get() = prefs.getString(KEY_DAILY_REBOOT_TIME, "03:00") ?: "03:00"
        set(value) = prefs.edit { putString(KEY_DAILY_REBOOT_TIME, value) }

    // Режим киоска
    var kioskMode: Boolean
        get() = prefs.getBoolean(KEY_KIOSK_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_KIOSK_MODE, value) }

    // Количество нажатий для выхода из киоска
    var kioskExitTaps: Int
        get() = prefs.getInt(KEY_KIOSK_EXIT_TAPS, 7)
        set(value) = prefs.edit { putInt(KEY_KIOSK_EXIT_TAPS, value.coerceIn(3, 20)) }

    // Показывать кнопки навигации (назад/вперёд)
    var showNavButtons: Boolean
        get() = prefs.getBoolean(KEY_SHOW_NAV_BUTTONS, false)
        set(value) = prefs.edit { putBoolean(KEY_SHOW_NAV_BUTTONS, value) }

    // Режим десктопа
    var desktopMode: Boolean
        get() = prefs.getBoolean(KEY_DESKTOP_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_DESKTOP_MODE, value) }

    // Автоматическая перезагрузка страницы (в минутах, 0-1440)
    var autoReloadMinutes: Int
        get() = prefs.getInt(KEY_AUTO_RELOAD_MINUTES, 0)
        set(value) = prefs.edit { putInt(KEY_AUTO_RELOAD_MINUTES, value.coerceIn(0, 1440)) }

    // Язык интерфейса
    var appLanguage: String
        get() = prefs.getString(KEY_APP_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
        set(value) = prefs.edit { putString(KEY_APP_LANGUAGE, value) }

    // Настройки экрана выключения
    var screenOffEnabled: Boolean
        get() = prefs.getBoolean(KEY_SCREEN_OFF_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_SCREEN_OFF_ENABLED, value) }

    /**
     * Start and end of the screen-off window are separate strings shaped like the HH:mm defaults.
     * Nothing here checks that start comes before end, and the defaults themselves span midnight.
     */
    var screenOffStart: String
        get() = prefs.getString(KEY_SCREEN_OFF_START, "22:00") ?: "22:00"
        set(value) = prefs.edit { putString(KEY_SCREEN_OFF_START, value) }

    var screenOffEnd: String
        get() = prefs.getString(KEY_SCREEN_OFF_END, "07:00") ?: "07:00"
        set(value) = prefs.edit { putString(KEY_SCREEN_OFF_END, value) }

    // Формат времени (24-часовой или 12-часовой)
    var use24hFormat: Boolean
        get() = prefs.getBoolean(KEY_USE_24H_FORMAT, true)
        set(value) = prefs.edit { putBoolean(KEY_USE_24H_FORMAT, value) }

    // Расширенные настройки
    var httpsEnabled: Boolean
        get() = prefs.getBoolean(KEY_HTTPS_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_HTTPS_ENABLED, value) }

    /**
     * Free-form mode string defaulting to "auto"; any value is stored as given.
     */
    var screenRotation: String
        get() = prefs.getString(KEY_SCREEN_ROTATION, "auto") ?: "auto"
        set(value) = prefs.edit { putString(KEY_SCREEN_ROTATION, value) }

    // Офлайн режим
    var offlineModeEnabled: Boolean
        get() = prefs.getBoolean(KEY_OFFLINE_MODE_ENABLED, true)
        set(value) = prefs.edit { putBoolean(KEY_OFFLINE_MODE_ENABLED, value) }

    /**
     * The empty string is both the default and the fallback for a null read, so callers cannot
     * tell "never set" from "set to empty".
     */
    var offlineHtml: String
        get() = prefs.getString(KEY_OFFLINE_HTML, "") ?: ""
        set(value) = prefs.edit { putString(KEY_OFFLINE_HTML, value) }

    // Запланированная перезагрузка
    var scheduledRebootEnabled: Boolean
        get() = prefs.getBoolean(KEY_SCHEDULED_REBOOT_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_SCHEDULED_REBOOT_ENABLED, value) }

    /**
     * Kept under its own key, separate from dailyRebootTime, though both default to 03:00; toJson,
     * fromJson, toMap and fromMap carry both.
     */
    var scheduledRebootTime: String
        get() = prefs.getString(KEY_SCHEDULED_REBOOT_TIME, "03:00") ?: "03:00"
        set(value) = prefs.edit { putString(KEY_SCHEDULED_REBOOT_TIME, value) }

    // Watchdog
    var watchdogEnabled: Boolean
        get() = prefs.getBoolean(KEY_WATCHDOG_ENABLED, true)
        set(value) = prefs.edit { putBoolean(KEY_WATCHDOG_ENABLED, value) }

    /**
     * Unlike the weather, port and brightness settings, this setter stores any integer, zero and
     * negatives included.
     */
    var watchdogInterval: Int
        get() = prefs.getInt(KEY_WATCHDOG_INTERVAL, 30)
        set(value) = prefs.edit { putInt(KEY_WATCHDOG_INTERVAL, value) }

    // Белый список URL
    var urlWhitelistEnabled: Boolean
        get() = prefs.getBoolean(KEY_URL_WHITELIST_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_URL_WHITELIST_ENABLED, value) }

    /**
     * Raw newline-separated text. Lines are trimmed and lowercased only when read by isUrlAllowed
     * and getWhitelistDomains, so the stored form keeps whatever case and spacing was entered.
     */
    var urlWhitelist: String
        get() = prefs.getString(KEY_URL_WHITELIST, "") ?: ""
        set(value) = prefs.edit { putString(KEY_URL_WHITELIST, value) }

    // Аналитика
    var analyticsEnabled: Boolean
        get() = prefs.getBoolean(KEY_ANALYTICS_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_ANALYTICS_ENABLED, value) }

    /**
     * Empty string means no server URL has been stored; the value is kept as entered.
     */
    var analyticsServerUrl: String
        get() = prefs.getString(KEY_ANALYTICS_SERVER_URL, "") ?: ""
        set(value) = prefs.edit { putString(KEY_ANALYTICS_SERVER_URL, value) }

    /**
     * Stored without bounds, with 15 as the default.
     */
    var analyticsInterval: Int
        get() = prefs.getInt(KEY_ANALYTICS_INTERVAL, 15)
        set(value) = prefs.edit { putInt(KEY_ANALYTICS_INTERVAL, value) }

    // Медиа режим
    var mediaMode: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_MODE, value) }

    /**
     * Stored without bounds, with 5 as the default.
     */
    var mediaInterval: Int
        get() = prefs.getInt(KEY_MEDIA_INTERVAL, 5)
        set(value) = prefs.edit { putInt(KEY_MEDIA_INTERVAL, value) }

    var mediaTransition: String
        get() = prefs.getString(KEY_MEDIA_TRANSITION, "fade") ?: "fade"
        set(value) = prefs.edit { putString(KEY_MEDIA_TRANSITION, value) }

    var mediaShuffle: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_SHUFFLE, false)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_SHUFFLE, value) }

    /**
     * Loop defaults to on and shuffle to off, so an untouched install plays media in stored order
     * and repeats.
     */
    var mediaLoop: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_LOOP, true)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_LOOP, value) }

    var mediaIncludeExternal: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_INCLUDE_EXTERNAL, true)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_INCLUDE_EXTERNAL, value) }

    // Использовать только внешние медиа, не внутренние
    var mediaExternalOnly: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_EXTERNAL_ONLY, false)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_EXTERNAL_ONLY, value) }

    var mediaVideoFull: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_VIDEO_FULL, true)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_VIDEO_FULL, value) }

    var mediaMute: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_MUTE, false)
        set(value) = prefs.edit { putBoolean(KEY_MEDIA_MUTE, value) }

    // Плеер для видео в медиа-режиме (по умолчанию webview)
    var mediaVideoPlayer: String
        get() = prefs.getString("media_video_player", "webview") ?: "webview"
        set(value) = prefs.edit { putString("media_video_player", value) }

    // Тип скринсейвера (по умолчанию "black")
    var screensaverType: String
        get() = prefs.getString(KEY_SCREENSAVER_TYPE, "black") ?: "black"
        set(value) = prefs.edit { putString(KEY_SCREENSAVER_TYPE, value) }

    // URL для URL-заставки
    var screensaverUrl: String
        get() = prefs.getString(KEY_SCREENSAVER_URL, "") ?: ""
        set(value) = prefs.edit { putString(KEY_SCREENSAVER_URL, value) }

    // Погодный виджет
    var weatherEnabled: Boolean
        get() = prefs.getBoolean(KEY_WEATHER_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_WEATHER_ENABLED, value) }

    /**
     * Weather settings are only stored here; none of them is interpreted by this class.
     */
    var weatherLocation: String
        get() = prefs.getString(KEY_WEATHER_LOCATION, "") ?: ""
        set(value) = prefs.edit { putString(KEY_WEATHER_LOCATION, value) }

    var weatherPosition: String
        get() = prefs.getString(KEY_WEATHER_POSITION, "top_right") ?: "top_right"
        set(value) = prefs.edit { putString(KEY_WEATHER_POSITION, value) }

    /**
     * Clamped to 100..400 on write: 50 stores 100, 500 stores 400, and 250 stays 250.
     */
    var weatherSize: Int
        get() = prefs.getInt(KEY_WEATHER_SIZE, 200)
        set(value) = prefs.edit { putInt(KEY_WEATHER_SIZE, value.coerceIn(100, 400)) }

    /**
     * Clamped to 5..120 on write, so 1 becomes 5 and 180 becomes 120.
     */
    var weatherUpdateInterval: Int
        get() = prefs.getInt(KEY_WEATHER_UPDATE_INTERVAL, 30)
        set(value) = prefs.edit { putInt(KEY_WEATHER_UPDATE_INTERVAL, value.coerceIn(5, 120)) }

    /**
     * Colors are kept as strings and not parsed here, so malformed color text is stored and
     * returned unchanged.
     */
    var weatherBgColor: String
        get() = prefs.getString(KEY_WEATHER_BG_COLOR, "#CC000000") ?: "#CC000000"
        set(value) = prefs.edit { putString(KEY_WEATHER_BG_COLOR, value) }

    var weatherTextColor: String
        get() = prefs.getString(KEY_WEATHER_TEXT_COLOR, "#FFFFFF") ?: "#FFFFFF"
        set(value) = prefs.edit { putString(KEY_WEATHER_TEXT_COLOR, value) }

    // Интеграция с внешним приложением
    var externalAppMode: Boolean
        get() = prefs.getBoolean(KEY_EXTERNAL_APP_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_EXTERNAL_APP_MODE, value) }

    /**
     * Package and activity default to empty. toJson and fromJson carry both, while toMap and
     * fromMap carry only the package.
     */
    var externalAppPackage: String
        get() = prefs.getString(KEY_EXTERNAL_APP_PACKAGE, "") ?: ""
        set(value) = prefs.edit { putString(KEY_EXTERNAL_APP_PACKAGE, value) }

    var externalAppActivity: String
        get() = prefs.getString(KEY_EXTERNAL_APP_ACTIVITY, "") ?: ""
        set(value) = prefs.edit { putString(KEY_EXTERNAL_APP_ACTIVITY, value) }

    // Дополнительные методы для работы с настройками

    // Проверить пароль веб-интерфейса
    fun verifyWebPassword(password: String): Boolean {
        // Hashes the candidate and compares hex digests. Until setWebPassword has run, or after
        // resetAll, no digest is stored and the getter supplies the default password's digest, so
        // only the default password passes.
        return hashPassword(password) == webPasswordHash
    }

    // Сохранить новый пароль веб-интерфейса
    fun setWebPassword(password: String) {
        // Any string is hashed here, the empty string included; fromMap skips empty values before
        // calling this.
        webPasswordHash = hashPassword(password)
    }

    // Хеширование пароля
    private fun hashPassword(password: String): String {
        // A new digest object per call keeps calls from sharing internal state.
        val digest = MessageDigest.getInstance("SHA-256")
        // toByteArray encodes as UTF-8, so the same text always yields the same 32-byte digest.
        val hash = digest.digest(password.toByteArray())
        // Each byte becomes two lowercase hex digits, negative bytes included (-1 formats as ff),
        // giving a 64-character string.
        return hash.joinToString("") { "%02x".format(it) }
    }

    // Проверить, установлен ли пользовательский URL
    fun hasCustomUrl(): Boolean {
        // Reads with a null default so "never written" can be told apart from "written". A stored
        // value equal to the default URL also counts as not custom, and getDisplayUrl relies on
        // this to show an empty URL in both cases.
        return prefs.getString(KEY_KIOSK_URL, null) != null &&
               prefs.getString(KEY_KIOSK_URL, null) != DEFAULT_URL
    }

    // Оставшееся время блокировки в секундах
    fun getLockoutRemainingSeconds(): Int {
        // Difference between the stored end time and now, in milliseconds. It is negative once the
        // lockout has passed, and hugely negative when the end time is 0.
        val remaining = pinLockoutUntil - System.currentTimeMillis()
        // Integer division truncates, so 1,999 ms left reports 1 second, and anything under 1,000
        // ms reports 0, the same as no lockout.
        return if (remaining > 0) (remaining / 1000).toInt() else 0
    }

    // Проверить, заблокирована ли попытка ввода PIN
    fun isPinLockedOut(): Boolean {
        // Read once so the comparison and the reset decision below see the same value.
        val lockUntil = pinLockoutUntil
        // Strictly greater: at the exact end millisecond the lockout already counts as over.
        return if (lockUntil > System.currentTimeMillis()) {
            true
        } else {
            // Сбросить счётчик попыток если блокировка истекла
            if (lockUntil > 0) {
                // Reading the state can write. An expired lockout clears both the counter and the
                // end time, so the next PIN entry gets the full number of attempts again. The
                // lockUntil > 0 guard skips the write when no lockout was ever set.
                resetPinAttempts()
            }
            // Also reached when the end time is 0, meaning no lockout is active or was ever
            // recorded.
            false
        }
    }

    // Зафиксировать неудачную попытку ввода PIN
    fun recordFailedPinAttempt(): Boolean {
        // The counter is not reset when a lockout starts; it keeps growing until resetPinAttempts
        // runs, for example from isPinLockedOut after expiry.
        failedPinAttempts = failedPinAttempts + 1
        // Reads the stored limit on every call. With a limit of 5, calls 1 to 4 return false, and
        // the fifth sets the end to now plus 900,000 ms and returns true. Any later call while the
        // counter is still at or over the limit moves the end forward again.
        if (failedPinAttempts >= maxPinAttempts) {
            // Установить блокировку
            pinLockoutUntil = System.currentTimeMillis() + LOCKOUT_DURATION_MS
            // true tells the caller that this particular attempt triggered the lockout.
            return true
        }
        return false
    }

    // Сбросить счётчик попыток ввода PIN
    fun resetPinAttempts() {
        // Both fields are written in separate edits. Afterwards isPinLockedOut returns false and
        // the next failure counts from 1.
        failedPinAttempts = 0
        pinLockoutUntil = 0
    }

    // Проверить, разрешён ли URL по белому списку
    fun isUrlAllowed(url: String): Boolean {
        // With whitelisting off, every URL passes whatever the list holds.
        if (!urlWhitelistEnabled) return true

        // Surrounding spaces and blank lines are dropped and entries are lowercased, so "
        // Example.COM " becomes "example.com" and matching ignores case.
        val whitelist = urlWhitelist.split("\n")
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }

        // An enabled but empty list allows everything rather than blocking all navigation.
        if (whitelist.isEmpty()) return true

        // An entry example.com admits example.com and shop.example.com but not badexample.com,
        // because the suffix test includes the leading dot. Entries must be bare domain names: one
        // that carries a scheme or path never equals a host.
        return try {
            val uri = android.net.Uri.parse(url)
            // A URL without a host part, such as a relative path, is refused. The host is
            // lowercased so it compares equal to the lowercased list entries.
            val host = uri.host?.lowercase() ?: return false

            // Проверяем точное совпадение или поддомен
            whitelist.any { domain ->
                host == domain || host.endsWith(".$domain")
            }
        } catch (e: Exception) {
            // Any exception during parsing or matching counts as not allowed.
            false
        }
    }

    // Получить список доверённых сертификатов
    var trustedCerts: Set<String>
        get() = prefs.getStringSet(KEY_TRUSTED_CERTS, emptySet()) ?: emptySet()
        set(value) = prefs.edit { putStringSet(KEY_TRUSTED_CERTS, value) }

    // Добавить доверённый сертификат (по отпечатку)
    fun addTrustedCert(certHash: String) {
        // Builds a fresh set from the stored one and writes it back instead of changing the set
        // the preferences returned. Adding a fingerprint that is already present leaves the
        // contents unchanged.
        val certs = trustedCerts.toMutableSet()
        certs.add(certHash)
        trustedCerts = certs
    }

    // Очистить доверённые сертификаты
    fun clearTrustedCerts() {
        // Writes an empty set rather than removing the key; the getter returns an empty set either
        // way.
        trustedCerts = emptySet()
    }

    // Путь к пользовательскому сертификату
    var customCertPath: String
        get() = prefs.getString(KEY_CUSTOM_CERT_PATH, "") ?: ""
        set(value) = prefs.edit { putString(KEY_CUSTOM_CERT_PATH, value) }

    /**
     * File paths kept as text with an empty default; nothing here checks that the files exist.
     */
    var customCertKeyPath: String
        get() = prefs.getString(KEY_CUSTOM_CERT_KEY_PATH, "") ?: ""
        set(value) = prefs.edit { putString(KEY_CUSTOM_CERT_KEY_PATH, value) }

    // Получить список разрешённых доменов
    fun getWhitelistDomains(): List<String> {
        // Uses the same trimming, lowercasing and blank-line filtering as isUrlAllowed, so callers
        // see exactly the entries the check uses.
        return urlWhitelist.split("\n")
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
    }

    // Экспортировать настройки в JSON (без паролей)
    fun toJson(): String {
        // Builds a flat JSONObject with one entry per exported setting, read through the getters,
        // so keys never written export their defaults. The PIN, the web password digest, the
        // lockout state, trusted certificates and the analytics device ID are not written.
        // fromJson reads back the same key names.
        val json = org.json.JSONObject()
        json.put("kioskUrl", kioskUrl)
        json.put("pinAppToScreen", pinAppToScreen)
        json.put("autoReload", autoReload)
        json.put("showStatusBar", showStatusBar)
        json.put("autoLaunch", autoLaunch)
        json.put("screenAlwaysOn", screenAlwaysOn)
        json.put("brightness", brightness)
        json.put("screensaverTimeout", screensaverTimeout)
        json.put("testMode", testMode)
        json.put("maxPinAttempts", maxPinAttempts)
        json.put("webServerEnabled", webServerEnabled)
        json.put("webServerPort", webServerPort)
        json.put("screenCaptureEnabled", screenCaptureEnabled)
        json.put("externalAppPackage", externalAppPackage)
        json.put("externalAppActivity", externalAppActivity)
        json.put("externalAppMode", externalAppMode)
        json.put("showOverlayButton", showOverlayButton)
        json.put("dailyRebootEnabled", dailyRebootEnabled)
        json.put("dailyRebootTime", dailyRebootTime)
        json.put("scheduledRebootEnabled", scheduledRebootEnabled)
        json.put("scheduledRebootTime", scheduledRebootTime)
        json.put("kioskMode", kioskMode)
        json.put("kioskExitTaps", kioskExitTaps)
        json.put("showNavButtons", showNavButtons)
        json.put("desktopMode", desktopMode)
        json.put("autoReloadMinutes", autoReloadMinutes)
        json.put("httpsEnabled", httpsEnabled)
        json.put("screenRotation", screenRotation)
        json.put("screensaverType", screensaverType)
        json.put("screensaverUrl", screensaverUrl)
        json.put("screenOffEnabled", screenOffEnabled)
        json.put("screenOffStart", screenOffStart)
        json.put("screenOffEnd", screenOffEnd)
        json.put("use24hFormat", use24hFormat)
        json.put("watchdogEnabled", watchdogEnabled)
        json.put("watchdogInterval", watchdogInterval)
        json.put("urlWhitelistEnabled", urlWhitelistEnabled)
        json.put("urlWhitelist", urlWhitelist)
        json.put("analyticsEnabled", analyticsEnabled)
        json.put("analyticsServerUrl", analyticsServerUrl)
        json.put("analyticsInterval", analyticsInterval)
        // analyticsIncludeUrl and analyticsDeviceName are declared further down the class; Kotlin
        // resolves members regardless of their order.
        json.put("analyticsIncludeUrl", analyticsIncludeUrl)
        json.put("analyticsDeviceName", analyticsDeviceName)
        json.put("offlineModeEnabled", offlineModeEnabled)
        json.put("offlineHtml", offlineHtml)
        json.put("mediaMode", mediaMode)
        json.put("mediaInterval", mediaInterval)
        json.put("mediaTransition", mediaTransition)
        json.put("mediaShuffle", mediaShuffle)
        json.put("mediaLoop", mediaLoop)
        json.put("mediaIncludeExternal", mediaIncludeExternal)
        json.put("mediaExternalOnly", mediaExternalOnly)
        json.put("mediaVideoFull", mediaVideoFull)
        json.put("mediaMute", mediaMute)
        json.put("mediaVideoPlayer", mediaVideoPlayer)
        // weather settings
        json.put("weatherEnabled", weatherEnabled)
        json.put("weatherLocation", weatherLocation)
        json.put("weatherPosition", weatherPosition)
        json.put("weatherSize", weatherSize)
        json.put("weatherUpdateInterval", weatherUpdateInterval)
        json.put("weatherBgColor", weatherBgColor)
        json.put("weatherTextColor", weatherTextColor)
        json.put("appLanguage", appLanguage)
        // Пароли НЕ экспортируем!
        return json.toString()
    }

    // Импортировать настройки из JSON; false, если JSON не разобран
    fun fromJson(jsonString: String): Boolean {
        // Returns false on any exception and true once every present key has been applied.
        try {
            // The constructor throws on malformed text, so nothing is written in that case.
            val json = org.json.JSONObject(jsonString)
            // Each key is optional and applied in order through its property setter, so clamping
            // still applies. A value of the wrong type throws partway through, and keys applied
            // before it stay written even though the method returns false. Unlike fromMap, an
            // empty kioskUrl is stored as is.
            if (json.has("kioskUrl")) kioskUrl = json.getString("kioskUrl")
            if (json.has("pinAppToScreen")) pinAppToScreen = json.getBoolean("pinAppToScreen")
            if (json.has("autoReload")) autoReload = json.getBoolean("autoReload")
            if (json.has("showStatusBar")) showStatusBar = json.getBoolean("showStatusBar")
            if (json.has("autoLaunch")) autoLaunch = json.getBoolean("autoLaunch")
            if (json.has("screenAlwaysOn")) screenAlwaysOn = json.getBoolean("screenAlwaysOn")
            // brightness goes through its clamping setter, so 150 in the JSON stores 100.
            if (json.has("brightness")) brightness = json.getInt("brightness")
            if (json.has("screensaverTimeout")) screensaverTimeout = json.getInt("screensaverTimeout")
            if (json.has("testMode")) testMode = json.getBoolean("testMode")
            // A maxPinAttempts of 0 in the JSON is stored as 1 by the setter.
            if (json.has("maxPinAttempts")) maxPinAttempts = json.getInt("maxPinAttempts")
            if (json.has("webServerEnabled")) webServerEnabled = json.getBoolean("webServerEnabled")
            // A port such as 80 is raised to 1024 by the setter.
            if (json.has("webServerPort")) webServerPort = json.getInt("webServerPort")
            if (json.has("screenCaptureEnabled")) screenCaptureEnabled = json.getBoolean("screenCaptureEnabled")
            if (json.has("externalAppPackage")) externalAppPackage = json.getString("externalAppPackage")
            if (json.has("externalAppActivity")) externalAppActivity = json.getString("externalAppActivity")
            if (json.has("externalAppMode")) externalAppMode = json.getBoolean("externalAppMode")
            if (json.has("showOverlayButton")) showOverlayButton = json.getBoolean("showOverlayButton")
            if (json.has("dailyRebootEnabled")) dailyRebootEnabled = json.getBoolean("dailyRebootEnabled")
            if (json.has("dailyRebootTime")) dailyRebootTime = json.getString("dailyRebootTime")
            if (json.has("scheduledRebootEnabled")) scheduledRebootEnabled = json.getBoolean("scheduledRebootEnabled")
            if (json.has("scheduledRebootTime")) scheduledRebootTime = json.getString("scheduledRebootTime")
            if (json.has("kioskMode")) kioskMode = json.getBoolean("kioskMode")
            // kioskExitTaps outside 3..20 is clamped, so 1 stores 3 and 50 stores 20.
            if (json.has("kioskExitTaps")) kioskExitTaps = json.getInt("kioskExitTaps")
            if (json.has("showNavButtons")) showNavButtons = json.getBoolean("showNavButtons")
            if (json.has("desktopMode")) desktopMode = json.getBoolean("desktopMode")
            // autoReloadMinutes is clamped to 0..1440, so 2000 stores 1440.
            if (json.has("autoReloadMinutes")) autoReloadMinutes = json.getInt("autoReloadMinutes")
            if (json.has("httpsEnabled")) httpsEnabled = json.getBoolean("httpsEnabled")
            if (json.has("screenRotation")) screenRotation = json.getString("screenRotation")
            if (json.has("screensaverType")) screensaverType = json.getString("screensaverType")
            if (json.has("screensaverUrl")) screensaverUrl = json.getString("screensaverUrl")
            if (json.has("screenOffEnabled")) screenOffEnabled = json.getBoolean("screenOffEnabled")
            if (json.has("screenOffStart")) screenOffStart = json.getString("screenOffStart")
            if (json.has("screenOffEnd")) screenOffEnd = json.getString("screenOffEnd")
            if (json.has("use24hFormat")) use24hFormat = json.getBoolean("use24hFormat")
            if (json.has("watchdogEnabled")) watchdogEnabled = json.getBoolean("watchdogEnabled")
            // watchdogInterval is stored without clamping, whatever integer the JSON holds.
            if (json.has("watchdogInterval")) watchdogInterval = json.getInt("watchdogInterval")
            if (json.has("urlWhitelistEnabled")) urlWhitelistEnabled = json.getBoolean("urlWhitelistEnabled")
            if (json.has("urlWhitelist")) urlWhitelist = json.getString("urlWhitelist")
            if (json.has("analyticsEnabled")) analyticsEnabled = json.getBoolean("analyticsEnabled")
            if (json.has("analyticsServerUrl")) analyticsServerUrl = json.getString("analyticsServerUrl")
            if (json.has("analyticsInterval")) analyticsInterval = json.getInt("analyticsInterval")
            if (json.has("analyticsIncludeUrl")) analyticsIncludeUrl = json.getBoolean("analyticsIncludeUrl")
            if (json.has("analyticsDeviceName")) analyticsDeviceName = json.getString("analyticsDeviceName")
            if (json.has("offlineModeEnabled")) offlineModeEnabled = json.getBoolean("offlineModeEnabled")
            if (json.has("offlineHtml")) offlineHtml = json.getString("offlineHtml")
            if (json.has("mediaMode")) mediaMode = json.getBoolean("mediaMode")
            if (json.has("mediaInterval")) mediaInterval = json.getInt("mediaInterval")
            if (json.has("mediaTransition")) mediaTransition = json.getString("mediaTransition")
            if (json.has("mediaShuffle")) mediaShuffle = json.getBoolean("mediaShuffle")
            if (json.has("mediaLoop")) mediaLoop = json.getBoolean("mediaLoop")
            if (json.has("mediaIncludeExternal")) mediaIncludeExternal = json.getBoolean("mediaIncludeExternal")
            if (json.has("mediaExternalOnly")) mediaExternalOnly = json.getBoolean("mediaExternalOnly")
            if (json.has("mediaVideoFull")) mediaVideoFull = json.getBoolean("mediaVideoFull")
            if (json.has("mediaMute")) mediaMute = json.getBoolean("mediaMute")
            if (json.has("mediaVideoPlayer")) mediaVideoPlayer = json.getString("mediaVideoPlayer")
            // weather
            if (json.has("weatherEnabled")) weatherEnabled = json.getBoolean("weatherEnabled")
            if (json.has("weatherLocation")) weatherLocation = json.getString("weatherLocation")
            if (json.has("weatherPosition")) weatherPosition = json.getString("weatherPosition")
            if (json.has("weatherSize")) weatherSize = json.getInt("weatherSize")
            if (json.has("weatherUpdateInterval")) weatherUpdateInterval = json.getInt("weatherUpdateInterval")
            if (json.has("weatherBgColor")) weatherBgColor = json.getString("weatherBgColor")
            if (json.has("weatherTextColor")) weatherTextColor = json.getString("weatherTextColor")
            if (json.has("appLanguage")) appLanguage = json.getString("appLanguage")
            // Пароли не импортируем
            return true
        } catch (e: Exception) {
            // Logs the exception with its stack trace; the caller only sees false.
            android.util.Log.e("PrefsManager", "Error parsing JSON", e)
            return false
        }
    }
    // Получить URL для отображения
    fun getDisplayUrl(): String = if (hasCustomUrl()) kioskUrl else ""

    // Получить все настройки как Map
    fun toMap(): Map<String, Any> {
        // The "kioskUrl" entry goes through getDisplayUrl, so an unset or default URL appears as
        // an empty string. fromMap ignores an empty kioskUrl, so feeding this map back leaves the
        // stored URL alone. Reading analyticsDeviceId here creates and stores an ID if none
        // exists. fromMap applies only entries of the expected type: numbers through toInt and the
        // clamping setters, and strings from any value's toString. It also accepts a "webPassword"
        // entry that this map never contains.
        return mapOf(
            // Основные
            "kioskUrl" to getDisplayUrl(),
            "pinCode" to pinCode,
            "pinAppToScreen" to pinAppToScreen,
            "autoReload" to autoReload,
            "showStatusBar" to showStatusBar,
            "autoLaunch" to autoLaunch,
            "screenAlwaysOn" to screenAlwaysOn,
            "brightness" to brightness,
            "screensaverTimeout" to screensaverTimeout,
            "testMode" to testMode,
            // Безопасность
            "maxPinAttempts" to maxPinAttempts,
            "webServerEnabled" to webServerEnabled,
            "webServerPort" to webServerPort,
            // Внешнее приложение
            "externalAppMode" to externalAppMode,
            "externalAppPackage" to externalAppPackage,
            "showOverlayButton" to showOverlayButton,
            // UI настройки
            "showNavButtons" to showNavButtons,
            "desktopMode" to desktopMode,
            // Заставка
            "screensaverType" to screensaverType,
            "screensaverUrl" to screensaverUrl,
            // Экран выключения
            "screenOffEnabled" to screenOffEnabled,
            "screenOffStart" to screenOffStart,
            "screenOffEnd" to screenOffEnd,
            "screenOffUse24h" to screenOffUse24h,
            // Режим киоска
            "kioskMode" to kioskMode,
            "kioskExitTaps" to kioskExitTaps,
            // Перезагрузка
            "autoReloadMinutes" to autoReloadMinutes,
            "dailyRebootEnabled" to dailyRebootEnabled,
            "dailyRebootTime" to dailyRebootTime,
            // Формат
            "use24hFormat" to use24hFormat,
            // Язык
            "appLanguage" to appLanguage,
            // Расширенные
            "httpsEnabled" to httpsEnabled,
            "screenRotation" to screenRotation,
            "offlineModeEnabled" to offlineModeEnabled,
            // Запланированная перезагрузка
            "scheduledRebootEnabled" to scheduledRebootEnabled,
            "scheduledRebootTime" to scheduledRebootTime,
            // Watchdog
            "watchdogEnabled" to watchdogEnabled,
            "watchdogInterval" to watchdogInterval,
            // URL Whitelist
            "urlWhitelistEnabled" to urlWhitelistEnabled,
            "urlWhitelist" to urlWhitelist,
            // Аналитика
            "analyticsEnabled" to analyticsEnabled,
            "analyticsServerUrl" to analyticsServerUrl,
            "analyticsInterval" to analyticsInterval,
            "analyticsDeviceId" to analyticsDeviceId,
            "analyticsIncludeUrl" to analyticsIncludeUrl,
            "analyticsDeviceName" to analyticsDeviceName
        )
    }

    // Применить настройки из Map
    fun fromMap(map: Map<String, Any>) {
        (map["kioskUrl"]?.toString())?.let { if (it.isNotEmpty()) kioskUrl = it }
        (map["pinCode"]?.toString())?.let { pinCode = it }
        (map["pinAppToScreen"] as? Boolean)?.let { pinAppToScreen = it }
        (map["autoReload"] as? Boolean)?.let { autoReload = it }
        (map["showStatusBar"] as? Boolean)?.let { showStatusBar = it }
        (map["autoLaunch"] as? Boolean)?.let { autoLaunch = it }
        (map["screenAlwaysOn"] as? Boolean)?.let { screenAlwaysOn = it }
        (map["brightness"] as? Number)?.let { brightness = it.toInt() }
        (map["screensaverTimeout"] as? Number)?.let { screensaverTimeout = it.toInt() }
        (map["testMode"] as? Boolean)?.let { testMode = it }
        (map["maxPinAttempts"] as? Number)?.let { maxPinAttempts = it.toInt() }
        (map["webServerEnabled"] as? Boolean)?.let { webServerEnabled = it }
        (map["webServerPort"] as? Number)?.let { webServerPort = it.toInt() }
        // Внешнее приложение
        (map["externalAppMode"] as? Boolean)?.let { externalAppMode = it }
        (map["externalAppPackage"]?.toString())?.let { externalAppPackage = it }
        (map["showOverlayButton"] as? Boolean)?.let { showOverlayButton = it }
        // UI настройки
        (map["showNavButtons"] as? Boolean)?.let { showNavButtons = it }
        (map["desktopMode"] as? Boolean)?.let { desktopMode = it }
        // Заставка
        (map["screensaverType"]?.toString())?.let { screensaverType = it }
        (map["screensaverUrl"]?.toString())?.let { screensaverUrl = it }
        // Экран выключения
        (map["screenOffEnabled"] as? Boolean)?.let { screenOffEnabled = it }
        (map["screenOffStart"]?.toString())?.let { screenOffStart = it }
        (map["screenOffEnd"]?.toString())?.let { screenOffEnd = it }
        (map["screenOffUse24h"] as? Boolean)?.let { screenOffUse24h = it }
        // Режим киоска
        (map["kioskMode"] as? Boolean)?.let { kioskMode = it }
        (map["kioskExitTaps"] as? Number)?.let { kioskExitTaps = it.toInt() }
        // Перезагрузка
        (map["autoReloadMinutes"] as? Number)?.let { autoReloadMinutes = it.toInt() }
        (map["dailyRebootEnabled"] as? Boolean)?.let { dailyRebootEnabled = it }
        (map["dailyRebootTime"]?.toString())?.let { dailyRebootTime = it }
        // Формат
        (map["use24hFormat"] as? Boolean)?.let { use24hFormat = it }
        // Пароль
        (map["webPassword"]?.toString())?.let { if (it.isNotEmpty()) setWebPassword(it) }
        // Язык интерфейса
        (map["appLanguage"]?.toString())?.let { appLanguage = it }
        // Расширенные
        (map["httpsEnabled"] as? Boolean)?.let { httpsEnabled = it }
        (map["screenRotation"]?.toString())?.let { screenRotation = it }
        (map["offlineModeEnabled"] as? Boolean)?.let { offlineModeEnabled = it }
        // Запланированная перезагрузка
        (map["scheduledRebootEnabled"] as? Boolean)?.let { scheduledRebootEnabled = it }
        (map["scheduledRebootTime"]?.toString())?.let { scheduledRebootTime = it }
        // Watchdog
        (map["watchdogEnabled"] as? Boolean)?.let { watchdogEnabled = it }
        (map["watchdogInterval"] as? Number)?.let { watchdogInterval = it.toInt() }
        // URL Whitelist
        (map["urlWhitelistEnabled"] as? Boolean)?.let { urlWhitelistEnabled = it }
        (map["urlWhitelist"]?.toString())?.let { urlWhitelist = it }
        // Аналитика
        (map["analyticsEnabled"] as? Boolean)?.let { analyticsEnabled = it }
        (map["analyticsServerUrl"]?.toString())?.let { analyticsServerUrl = it }
        (map["analyticsInterval"] as? Number)?.let { analyticsInterval = it.toInt() }
        (map["analyticsIncludeUrl"] as? Boolean)?.let { analyticsIncludeUrl = it }
        (map["analyticsDeviceName"]?.toString())?.let { analyticsDeviceName = it }
    }

    // Сбросить все настройки
    fun resetAll() {
        // clear() removes every key in this file, so each getter falls back to its default.
        // isFirstRun reads true again, the web password check returns to the default password, and
        // the next analyticsDeviceId read creates a new ID.
        prefs.edit { clear() }
    }

    // Формат времени для экрана выключения
    var screenOffUse24h: Boolean
        get() = prefs.getBoolean("screen_off_use_24h", true)
        set(value) = prefs.edit { putBoolean("screen_off_use_24h", value) }

    // Показывать IP-оверлей
    var showIpOverlay: Boolean
        get() = prefs.getBoolean(KEY_SHOW_IP_OVERLAY, true)
        set(value) = prefs.edit { putBoolean(KEY_SHOW_IP_OVERLAY, value) }

    // Включать URL в данные аналитики
    var analyticsIncludeUrl: Boolean
        get() = prefs.getBoolean(KEY_ANALYTICS_INCLUDE_URL, false)
        set(value) = prefs.edit { putBoolean(KEY_ANALYTICS_INCLUDE_URL, value) }

    // Имя устройства для аналитики
    var analyticsDeviceName: String
        get() = prefs.getString(KEY_ANALYTICS_DEVICE_NAME, "") ?: ""
        set(value) = prefs.edit { putString(KEY_ANALYTICS_DEVICE_NAME, value) }

    // ID устройства для аналитики (создаётся и сохраняется при первом обращении)
    var analyticsDeviceId: String
        get() {
            // Reads with a null default so that a missing value and an empty stored value both
            // lead to generation.
            var id = prefs.getString(KEY_ANALYTICS_DEVICE_ID, null)
            if (id.isNullOrEmpty()) {
                // Keeps the first 8 characters of a random UUID string, its first group, so the ID
                // is always 8 lowercase hex digits.
                id = java.util.UUID.randomUUID().toString().substring(0, 8)
                // Stored immediately, so later reads, including the one in toMap, return the same
                // ID. Setting the property to an empty string makes the next read generate a new
                // one.
                prefs.edit { putString(KEY_ANALYTICS_DEVICE_ID, id) }
            }
            return id
        }
        set(value) = prefs.edit { putString(KEY_ANALYTICS_DEVICE_ID, value) }

    // Первое подключение администратора
    var adminFirstConnect: Boolean
        get() = prefs.getBoolean(KEY_ADMIN_FIRST_CONNECT, false)
        set(value) = prefs.edit { putBoolean(KEY_ADMIN_FIRST_CONNECT, value) }
}
