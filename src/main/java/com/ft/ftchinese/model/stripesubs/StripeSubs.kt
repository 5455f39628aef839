package com.ft.ftchinese.model.stripesubs

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable

/**
 * A reader's Stripe subscription. Status is Stripe's: "incomplete" until the first invoice is
 * paid, then "active".
 */
@Serializable
data class StripeSubs(
    val id: String,
    val tier: Tier? = null,
    val cycle: Cycle? = null,
    val status: String = "",
    val cancelAtPeriodEnd: Boolean = false,
    val defaultPaymentMethod: String? = null,
) {
    val isActive: Boolean
        get() = status == "active"
}
