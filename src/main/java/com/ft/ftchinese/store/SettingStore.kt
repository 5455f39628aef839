/*
 * Reads and writes the reader's settings in the "settings" preferences, each under its own key and
 * with a default when absent. The defaults are no language (null), the Normal font, night mode
 * that follows the system, the release check on, no saved release, and a download id of -1. The
 * language is stored by its enum name and the font size by its key, so renaming either makes a
 * saved value read as the default.
 */
package com.ft.ftchinese.store

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.ft.ftchinese.model.AppRelease
import com.ft.ftchinese.model.enums.FontSize
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.settings.AppLanguage

/**
 * The reader's app settings.
 */
class SettingStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun saveAppLanguage(language: AppLanguage) {
        prefs.edit().putString(KEY_APP_LANGUAGE, language.name).apply()
    }

    fun clearAppLanguage() {
        prefs.edit().remove(KEY_APP_LANGUAGE).apply()
    }

    fun loadAppLanguage(): AppLanguage? {
        // Null when nothing is stored or the stored name matches no current value;
        // AppLanguageManager then falls back to the device locale.
        return AppLanguage.values().find { it.name == prefs.getString(KEY_APP_LANGUAGE, null) }
    }

    fun saveFontSize(size: FontSize) {
        prefs.edit().putString(KEY_FONT_SIZE, size.key).apply()
    }

    fun loadFontSize(): FontSize {
        // A missing or unknown key reads as FontSize.Normal.
        return FontSize.fromKey(prefs.getString(KEY_FONT_SIZE, null)) ?: FontSize.Normal
    }

    // One of AppCompatDelegate's MODE_NIGHT_* values.
    fun saveNightMode(mode: Int) {
        prefs.edit().putInt(KEY_NIGHT_MODE, mode).apply()
    }

    fun loadNightMode(): Int {
        return prefs.getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Defaults to true, so the check on launch runs until it is turned off.
     */
    var checkReleaseOnLaunch: Boolean
        get() = prefs.getBoolean(KEY_CHECK_RELEASE, true)
        set(value) = prefs.edit().putBoolean(KEY_CHECK_RELEASE, value).apply()

    // The release found by the last check, and the DownloadManager id of its package download.
    fun saveRelease(release: AppRelease) {
        prefs.edit().putString(KEY_RELEASE, marshaller.encodeToString(AppRelease.serializer(), release)).apply()
    }

    fun loadRelease(): AppRelease? {
        return prefs.getString(KEY_RELEASE, null)?.let {
            // An undecodable release reads as null instead of throwing.
            runCatching { marshaller.decodeFromString(AppRelease.serializer(), it) }.getOrNull()
        }
    }

    /**
     * -1 means that no download id has been stored.
     */
    var downloadId: Long
        get() = prefs.getLong(KEY_DOWNLOAD_ID, -1)
        set(value) = prefs.edit().putLong(KEY_DOWNLOAD_ID, value).apply()

    companion object : ContextSingleton<SettingStore>(::SettingStore) {
        private const val KEY_APP_LANGUAGE = "app_language"
        private const val KEY_FONT_SIZE = "font_size"
        private const val KEY_NIGHT_MODE = "night_mode"
        private const val KEY_CHECK_RELEASE = "check_release_on_launch"
        private const val KEY_RELEASE = "latest_release"
        private const val KEY_DOWNLOAD_ID = "release_download_id"
    }
}
