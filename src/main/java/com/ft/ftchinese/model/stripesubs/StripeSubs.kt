package com.ft.ftchinese.model.stripesubs

import kotlinx.serialization.Serializable

/**
 * A reader's Stripe subscription; only what the wallet reads.
 */
@Serializable
data class StripeSubs(
    val id: String,
    val defaultPaymentMethod: String? = null,
)
