/*
 * Lists the account's payment methods by forwarding to StripeClient, returning the
 * HttpResp-wrapped list as is.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod

suspend fun listCustomerPaymentMethods(
    account: Account
): HttpResp<List<StripePaymentMethod>> {
    return StripeClient.listCustomerPaymentMethods(account)
}
