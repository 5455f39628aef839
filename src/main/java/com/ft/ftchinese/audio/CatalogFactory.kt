/*
 * Wraps AudioRepository construction in a function value that takes a context and a possibly null
 * account.
 */
package com.ft.ftchinese.audio

import android.content.Context
import com.ft.ftchinese.model.reader.Account

internal object CatalogFactory : (Context, Account?) -> AudioRepository {
    override fun invoke(ctx: Context, account: Account?): AudioRepository =
        AudioRepository(ctx, account)
}
