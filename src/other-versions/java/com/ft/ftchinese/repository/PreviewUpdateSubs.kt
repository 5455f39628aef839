/*
 * Passes the account and SubParams to StripeClient to get an invoice preview for a subscription
 * update.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripeInvoicePreview
import com.ft.ftchinese.model.stripesubs.SubParams

/**
 * Previewing/Estimating a subscription costs.
 */
suspend fun previewUpdateSubs(
    account: Account,
    params: SubParams
): StripeInvoicePreview {
    // The preview comes back directly rather than wrapped in HttpResp.
    return StripeClient.previewUpdateSubs(account, params)
}
