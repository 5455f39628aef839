/*
 * Suspending wrapper that asks StripeClient to refresh the account's subscription.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeSubsResult

suspend fun refreshSub(
    account: Account
): StripeSubsResult {
    return StripeClient.refreshSub(account)
}
