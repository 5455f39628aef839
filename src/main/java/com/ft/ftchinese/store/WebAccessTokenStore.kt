package com.ft.ftchinese.store

import android.content.Context

/**
 * The access token that the app's own web pages and page APIs are sent as a cookie.
 */
class WebAccessTokenStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("web_access_token", Context.MODE_PRIVATE)

    fun load(): String? = prefs.getString(KEY_TOKEN, null)

    // A null token removes the one held.
    fun save(token: String?) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    companion object : ContextSingleton<WebAccessTokenStore>(::WebAccessTokenStore) {
        private const val KEY_TOKEN = "token"
    }
}
