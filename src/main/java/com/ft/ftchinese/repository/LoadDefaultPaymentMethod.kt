/*
 * Loads the account's default payment method through StripeClient and hands back its HttpResp
 * untouched.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod

suspend fun loadDefaultPaymentMethod(
    account: Account
): HttpResp<StripePaymentMethod> {
    return StripeClient.loadDefaultPaymentMethod(account)
}
