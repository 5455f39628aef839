/*
 * Persists the signed-in account and the WeChat session as JSON in the "account" preferences, and
 * also keeps the account in memory. Decoding ignores unknown keys, and a stored copy that fails to
 * decode reads as null instead of throwing. logout clears both the cache and every key in the
 * file, so the WeChat session is removed along with the account.
 */
package com.ft.ftchinese.store

import android.content.Context
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.WxSession
import kotlinx.serialization.json.Json

private const val PREF_NAME = "account"
private const val KEY_ACCOUNT = "account"
private const val KEY_WX_SESSION = "wx_session"

/**
 * Keeps the signed-in account and the wechat session on the device.
 */
class SessionManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Held per instance, which ContextSingleton makes one per application context. saveAccount and
     * logout keep it in step with the stored copy.
     */
    private var cached: Account? = null

    fun saveAccount(account: Account) {
        cached = account
        prefs.edit().putString(KEY_ACCOUNT, json.encodeToString(Account.serializer(), account)).apply()
    }

    /**
     * The account last saved; forceReload reads the stored copy again instead of the one in memory.
     */
    fun loadAccount(forceReload: Boolean = false): Account? {
        // SavedContentSyncWorker passes true so that it reads the stored copy instead of this
        // instance's cache.
        if (cached != null && !forceReload) {
            return cached
        }
        // A failed decode also sets cached to null, so the next call tries the stored text again.
        cached = prefs.getString(KEY_ACCOUNT, null)?.let {
            try {
                json.decodeFromString(Account.serializer(), it)
            } catch (e: Exception) {
                null
            }
        }
        return cached
    }

    fun saveWxSession(session: WxSession) {
        prefs.edit().putString(KEY_WX_SESSION, json.encodeToString(WxSession.serializer(), session)).apply()
    }

    fun loadWxSession(): WxSession? {
        return prefs.getString(KEY_WX_SESSION, null)?.let {
            try {
                json.decodeFromString(WxSession.serializer(), it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * clear() removes every key in the file, including the WeChat session.
     */
    fun logout() {
        cached = null
        prefs.edit().clear().apply()
    }

    companion object : ContextSingleton<SessionManager>(::SessionManager)
}
