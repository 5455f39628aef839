/*
 * Makes the given payment method id the customer's default through StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeCustomer

suspend fun setCusDefaultPayment(
    account: Account,
    paymentMethodId: String
): HttpResp<StripeCustomer> {
    // The result is the updated customer.
    return StripeClient.setCusDefaultPayment(account, paymentMethodId)
}
