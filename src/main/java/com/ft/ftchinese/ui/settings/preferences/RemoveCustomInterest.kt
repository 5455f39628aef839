/*
 * Deletes one custom interest, saves the shorter list through the repository and stores the
 * returned preferences, keeping busy raised for the call and setting status to empty or a
 * save-failed message.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository

internal suspend fun removeCustomInterest(
    current: AccountPreferences,
    repository: PreferenceRepository,
    context: Context,
    item: AccountInterest,
    busy: MutableState<Boolean>,
    preferences: MutableState<AccountPreferences?>,
    status: MutableState<String>,
) {
    busy.value = true

    try {
        // Drops every entry equal to item, not just the first; if none match, the unchanged list
        // is still saved.
        val interests = current.customInterests.filterNot { it == item }
        preferences.value = repository.updateCustomInterests(current, interests)
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
