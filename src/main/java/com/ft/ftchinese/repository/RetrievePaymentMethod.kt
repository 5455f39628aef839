/*
 * Fetches one payment method by id for the account through StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod

suspend fun retrievePaymentMethod(
    account: Account,
    id: String,
    refresh: Boolean,
): HttpResp<StripePaymentMethod> {
    // The refresh flag is passed through unread, so its effect rests wholly on StripeClient.
    return StripeClient.retrievePaymentMethod(account, id, refresh)
}
