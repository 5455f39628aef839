/*
 * Suspending wrapper that passes subscription cancellation for the account to StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeSubsResult

suspend fun cancelSub(account: Account): StripeSubsResult {
    return StripeClient.cancelSub(account)
}
