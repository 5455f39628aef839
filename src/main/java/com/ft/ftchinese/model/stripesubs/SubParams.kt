package com.ft.ftchinese.model.stripesubs

import kotlinx.serialization.Serializable

/**
 * A Stripe subscription to create.
 */
@Serializable
data class SubParams(
    val priceId: String,
    val introductoryPriceId: String? = null,
    val coupon: String? = null,
    val defaultPaymentMethod: String? = null,
)
