package com.ft.ftchinese.store

import android.content.Context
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
        return AppLanguage.values().find { it.name == prefs.getString(KEY_APP_LANGUAGE, null) }
    }

    companion object : ContextSingleton<SettingStore>(::SettingStore) {
        private const val KEY_APP_LANGUAGE = "app_language"
    }
}
