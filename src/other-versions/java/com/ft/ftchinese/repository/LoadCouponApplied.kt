/*
 * Loads the coupon applied to the subscription with the given id for the account through
 * StripeClient.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.CouponApplied

suspend fun loadCouponApplied(
    account: Account,
    subsId: String,
): CouponApplied {
    return StripeClient.loadCouponApplied(
        account = account,
        subsId = subsId,
    )
}
