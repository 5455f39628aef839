/*
 * Works like the custom-interest move but on the main interests list: it reorders a copy, saves it
 * through updateInterests, then publishes the result and clears or sets the status.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository

internal suspend fun moveInterest(
    current: AccountPreferences,
    repository: PreferenceRepository,
    context: Context,
    busy: MutableState<Boolean>,
    from: Int,
    to: Int,
    preferences: MutableState<AccountPreferences?>,
    status: MutableState<String>,
) {
    busy.value = true

    try {
        val interests = current.interests.toMutableList()
        val item = interests.removeAt(from)
        interests.add(to, item)
        // preferences changes only when the save returns; on an exception the previous value stays
        // and only the status text changes.
        preferences.value = repository.updateInterests(current, interests)
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
