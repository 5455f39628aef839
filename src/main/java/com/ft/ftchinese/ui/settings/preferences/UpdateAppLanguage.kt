/*
 * Saves a language tag to the account, then mirrors it locally: a tag AppLanguage.fromServerTag
 * recognises is stored in SettingStore, and any other clears the stored language.
 * AppLanguageManager.apply runs last so it reads the setting just written.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ft.ftchinese.R
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.store.SettingStore

internal suspend fun updateAppLanguage(
    repository: PreferenceRepository,
    current: AccountPreferences,
    tag: String,
    context: Context,
    busy: MutableState<Boolean>,
    preferencesState: MutableState<AccountPreferences?>,
    status: MutableState<String>,
) {
    busy.value = true
    try {
        preferencesState.value = repository.updateLanguage(current, tag)
        status.value = ""
        // Local settings change only after the repository update returns; if it throws, the stored
        // language stays as it was.
        val language = AppLanguage.fromServerTag(tag)
        if (language != null) {
            SettingStore.getInstance(context).saveAppLanguage(language)
        } else {
            SettingStore.getInstance(context).clearAppLanguage()
        }
        AppLanguageManager.apply(context)
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
