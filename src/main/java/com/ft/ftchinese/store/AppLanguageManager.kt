package com.ft.ftchinese.store

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.ft.ftchinese.model.settings.AppLanguage
import java.util.Locale

/**
 * The app language: the one saved in settings, else the one the device's locale implies.
 */
object AppLanguageManager {
    fun current(context: Context): AppLanguage {
        return SettingStore.getInstance(context).loadAppLanguage() ?: fromLocale(Locale.getDefault())
    }

    // Applies the current language as the app's locale.
    fun apply(context: Context) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(current(context).serverTag))
    }

    private fun fromLocale(locale: Locale): AppLanguage {
        return when {
            locale.language != "zh" -> AppLanguage.SIMPLIFIED
            locale.country == "TW" -> AppLanguage.TRADITIONAL_TW
            locale.script == "Hant" || locale.country == "HK" || locale.country == "MO" -> AppLanguage.TRADITIONAL_HK
            else -> AppLanguage.SIMPLIFIED
        }
    }
}
