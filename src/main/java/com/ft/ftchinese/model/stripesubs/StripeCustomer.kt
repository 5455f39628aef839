package com.ft.ftchinese.model.stripesubs

import kotlinx.serialization.Serializable

/**
 * A reader's Stripe customer; defaultPaymentMethod is the id of its default card, if any.
 */
@Serializable
data class StripeCustomer(
    val id: String,
    val defaultPaymentMethod: String? = null,
)
