/*
 * Stores one flag in the "service_acceptance" preferences. It reads false until accept is called,
 * and nothing here clears it.
 */
package com.ft.ftchinese.store

import android.content.Context

/**
 * Whether the reader has agreed to the terms of service.
 */
class ServiceAcceptance private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("service_acceptance", Context.MODE_PRIVATE)

    fun isAccepted(): Boolean = prefs.getBoolean(KEY_ACCEPTED, false)

    fun accept() {
        prefs.edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    companion object : ContextSingleton<ServiceAcceptance>(::ServiceAcceptance) {
        private const val KEY_ACCEPTED = "accepted"
    }
}
