package com.ft.ftchinese.ui.account.stripewallet

import com.ft.ftchinese.model.stripesubs.StripePaymentMethod

/**
 * Pairs a possibly absent Stripe payment method with whether it's the default.
 */
data class PaymentMethodInUse(
    val current: StripePaymentMethod?,
    // Whether the current value of payment method is the default one.
    val isDefault: Boolean
)
