package com.ft.ftchinese.model.stripesubs

import kotlinx.serialization.Serializable

/**
 * The card of a Stripe payment method, as the app's API returns it.
 */
@Serializable
data class StripePaymentCard(
    val brand: String,
    val country: String = "",
    val expMonth: Int,
    val expYear: Int,
    val last4: String,
)
