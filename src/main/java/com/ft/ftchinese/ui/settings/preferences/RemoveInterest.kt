/*
 * Deletes one interest from the main list, saves the result through updateInterests, then calls
 * removeMatchingLocalFollow for the same item before clearing status; any exception shows the
 * save-failed message.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository

internal suspend fun removeInterest(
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
        val interests = current.interests.filterNot { it == item }
        preferences.value = repository.updateInterests(current, interests)
        // Runs only after the save succeeds, so if this call throws, preferences already hold the
        // new list while status still reports failure.
        removeMatchingLocalFollow(context, item)
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
