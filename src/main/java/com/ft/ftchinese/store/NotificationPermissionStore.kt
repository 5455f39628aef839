/*
 * Keeps two one-way flags in the "notification_permission" preferences. Each reads false until its
 * mark method sets it to true, and nothing here sets it back, so the rationale and the prompt are
 * each recorded once per installation.
 */
package com.ft.ftchinese.store

import android.content.Context

/**
 * Whether the app has explained, and asked for, the notification permission on launch.
 */
class NotificationPermissionStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("notification_permission", Context.MODE_PRIVATE)

    fun hasShownLaunchRationaleOnce(): Boolean = prefs.getBoolean(KEY_RATIONALE_SHOWN, false)

    fun markLaunchRationaleShownOnce() {
        prefs.edit().putBoolean(KEY_RATIONALE_SHOWN, true).apply()
    }

    fun hasPromptedOnce(): Boolean = prefs.getBoolean(KEY_PROMPTED, false)

    fun markPromptedOnce() {
        prefs.edit().putBoolean(KEY_PROMPTED, true).apply()
    }

    companion object : ContextSingleton<NotificationPermissionStore>(::NotificationPermissionStore) {
        private const val KEY_RATIONALE_SHOWN = "launch_rationale_shown"
        private const val KEY_PROMPTED = "prompted"
    }
}
