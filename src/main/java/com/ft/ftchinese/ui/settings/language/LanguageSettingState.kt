/*
 * Keeps the chosen AppLanguage as observable Compose state, starting from
 * AppLanguageManager.current. On select, it stores the choice through SettingStore and then calls
 * AppLanguageManager.apply.
 */
package com.ft.ftchinese.ui.settings.language

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.store.SettingStore

internal class LanguageSettingState(
    context: Context
) {
    private val settings = SettingStore.getInstance(context)

    var selected by mutableStateOf(
        AppLanguageManager.current(context)
    )
        private set

    fun select(context: Context, language: AppLanguage) {
        // Choosing the language already selected does nothing, so nothing is saved or applied
        // again.
        if (selected == language) return

        selected = language
        settings.saveAppLanguage(language)
        AppLanguageManager.apply(context)
    }
}
