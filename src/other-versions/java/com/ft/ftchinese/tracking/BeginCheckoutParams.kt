/*
 * Builds begin_checkout event parameters from either an FTC or a Stripe cart item, taking the
 * value from the item's payableAmount().
 */
package com.ft.ftchinese.tracking

import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.paywall.CartItemFtc
import com.ft.ftchinese.model.paywall.CartItemStripe

/**
 * This data class is used to generate parameters for tracking event "begin_checkout".
 */
data class BeginCheckoutParams(
    val value: Double,
    val currency: String,
    val payMethod: PayMethod,
) {
    companion object {
        @JvmStatic
        fun ofFtc(item: CartItemFtc, method: PayMethod): BeginCheckoutParams {
            // Currency comes from the item's price, and the pay method is whatever the caller
            // passes in.
            return BeginCheckoutParams(
                value = item.payableAmount(),
                currency = item.price.currency,
                payMethod = method,
            )
        }

        @JvmStatic
        fun ofStripe(item: CartItemStripe): BeginCheckoutParams {
            // Stripe items always give PayMethod.STRIPE, with currency taken from the recurring
            // setting instead of a price.
            return BeginCheckoutParams(
                value = item.payableAmount(),
                currency = item.recurring.currency,
                payMethod = PayMethod.STRIPE,
            )
        }
    }
}
