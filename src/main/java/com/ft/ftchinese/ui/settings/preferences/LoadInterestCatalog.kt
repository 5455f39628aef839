/*
 * Turns any Throwable from PreferenceInterestCatalog.load, errors included, into a failed Result
 * instead of letting it propagate.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context

import com.ft.ftchinese.repository.PreferenceInterestCatalog

internal fun loadInterestCatalog(context: Context): Result<PreferenceInterestCatalog> = try {
    Result.success(PreferenceInterestCatalog.load(context))
} catch (err: Throwable) {
    Result.failure(err)
}
