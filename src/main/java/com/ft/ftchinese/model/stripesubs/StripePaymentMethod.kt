package com.ft.ftchinese.model.stripesubs

import kotlinx.serialization.Serializable

/**
 * A card saved to a reader's Stripe customer.
 */
@Serializable
data class StripePaymentMethod(
    val id: String,
    val created: String = "",
    val card: StripePaymentCard,
)
