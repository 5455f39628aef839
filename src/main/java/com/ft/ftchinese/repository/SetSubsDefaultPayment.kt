/*
 * Sets the given payment method as the subscription's default through StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeSubs

suspend fun setSubsDefaultPayment(
    account: Account,
    paymentMethodId: String
): HttpResp<StripeSubs> {
    // The result is the subscription, not the customer.
    return StripeClient.setSubsDefaultPayment(account, paymentMethodId)
}
