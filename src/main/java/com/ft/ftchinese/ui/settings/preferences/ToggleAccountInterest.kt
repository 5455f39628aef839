/*
 * Adds or removes one interest in the account's list through the repository, matching entries by
 * hasSameIdentity. Adding past interestLimit is refused with a message before any save. When an
 * existing interest is removed, a matching local follow is removed too, after the server update
 * returns.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository
import com.ft.ftchinese.repository.hasSameIdentity
import com.ft.ftchinese.repository.toggleInterest

internal suspend fun toggleAccountInterest(
    context: Context,
    repository: PreferenceRepository,
    interest: AccountInterest,
    busy: MutableState<Boolean>,
    preferencesState: MutableState<AccountPreferences?>,
    status: MutableState<String>,
) {
    if (busy.value) {
        return
    }
    val preferences = preferencesState.value ?: return
    val exists = preferences.interests.any { it.hasSameIdentity(interest) }
    // Only additions are limit-checked: with limit 5 and 5 entries, toggling a present one still
    // removes it.
    if (!exists && preferences.interests.size >= preferences.interestLimit) {
        status.value = context.getString(R.string.preference_interest_limit)
        return
    }

    busy.value = true
    try {
        val updated = repository.updateInterests(
            preferences,
            preferences.interests.toggleInterest(interest),
        )
        preferencesState.value = updated
        // Runs only for interests present before the call, and is skipped when the update throws.
        if (exists) {
            removeMatchingLocalFollow(context, interest)
        }
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
