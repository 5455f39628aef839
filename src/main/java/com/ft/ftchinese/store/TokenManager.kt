package com.ft.ftchinese.store

import android.content.Context
import java.util.UUID

/**
 * A random id made once per installation, sent as the device token when signing in.
 */
class TokenManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("device_token", Context.MODE_PRIVATE)

    val token: String
        get() = prefs.getString(KEY_TOKEN, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_TOKEN, it).apply()
        }

    companion object : ContextSingleton<TokenManager>(::TokenManager) {
        private const val KEY_TOKEN = "token"
    }
}
