/*
 * Adds the text the user typed as a custom interest on the loaded account preferences, using
 * Compose state for progress, input and error text. Guards run first, then busy is set around the
 * repository call, and on success the returned preferences replace the state.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceRepository

internal suspend fun addCustomInterest(
    repository: PreferenceRepository,
    context: Context,
    busy: MutableState<Boolean>,
    preferencesState: MutableState<AccountPreferences?>,
    newInterest: MutableState<String>,
    status: MutableState<String>,
) {
    // Ignores calls while a save is running, so repeated taps send no overlapping updates.
    if (busy.value) {
        return
    }
    val preferences = preferencesState.value ?: return
    val value = newInterest.value.trim()
    // Silently rejects blank text, a full list, or a case-insensitive duplicate key, e.g. "AI"
    // when "ai" exists.
    if (
        value.isEmpty() ||
        preferences.customInterests.size >= preferences.customInterestLimit ||
        preferences.customInterests.any { it.key.equals(value, ignoreCase = true) }
    ) {
        return
    }

    busy.value = true
    try {
        val updated = repository.updateCustomInterests(
            preferences,
            preferences.customInterests + AccountInterest(
                value,
                value,
                "CustomTopic",
            ),
        )
        preferencesState.value = updated
        // Input and status clear only on success, so failed text stays for a retry.
        newInterest.value = ""
        status.value = ""
    } catch (e: Exception) {
        status.value = context.getString(R.string.preference_save_failed)
    } finally {
        busy.value = false
    }
}
