/*
 * Creates a customer for the account by delegating to StripeClient and returning its HttpResp
 * unchanged.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeCustomer

suspend fun createCustomer(account: Account): HttpResp<StripeCustomer> {
    return StripeClient.createCustomer(account)
}
