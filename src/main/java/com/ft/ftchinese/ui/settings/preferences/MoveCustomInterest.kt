/*
 * Moves one custom interest to a new index, saves the reordered list through the repository and
 * stores the returned preferences, setting status to empty on success or to a save-failed message
 * on any exception.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository

internal suspend fun moveCustomInterest(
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
        val interests = current.customInterests.toMutableList()
        // With [a, b, c], moving from 0 to 2 gives [b, c] and then [b, c, a]; an out-of-range
        // index throws and ends in the failure message.
        val item = interests.removeAt(from)
        interests.add(to, item)
        preferences.value = repository.updateCustomInterests(current, interests)
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
