/*
 * Exposes account loading as a function value, returning the session's stored account or null.
 */
package com.ft.ftchinese.audio

import android.content.Context
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.store.SessionManager

internal object AccountProvider : (Context) -> Account? {
    override fun invoke(context: Context): Account? {
        return SessionManager.getInstance(context).loadAccount()
    }
}
