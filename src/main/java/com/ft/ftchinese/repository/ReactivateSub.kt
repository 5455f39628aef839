/*
 * Suspending wrapper that forwards reactivation of the account's subscription to StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeSubsResult

suspend fun reactivateSub(
    account: Account
): StripeSubsResult {
    return StripeClient.reactivateSub(account)
}
