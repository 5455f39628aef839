/*
 * Starts a subscription for the account from the given SubParams through StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeSubsResult
import com.ft.ftchinese.model.stripesubs.SubParams

suspend fun createSubs(
    account: Account,
    params: SubParams
): StripeSubsResult {
   // The named arguments map this function's params onto StripeClient's subParams parameter.
   return StripeClient.createSubscription(
       account = account,
       subParams = params
   )
}
