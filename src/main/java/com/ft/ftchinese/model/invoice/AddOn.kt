package com.ft.ftchinese.model.invoice

import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable

/**
 * Add-on amounts kept for the standard and premium tiers.
 */
@Serializable
data class AddOn(
    val standardAddOn: Int,
    val premiumAddOn: Int,
) {
    /**
     * Adds each tier's amount separately into a new value; Int sums can overflow and wrap without
     * error.
     */
    operator fun plus(other: AddOn): AddOn {
        return AddOn(
            standardAddOn + other.standardAddOn,
            premiumAddOn + other.premiumAddOn
        )
    }

    /**
     * Resets the add-on of the given tier to zero,
     * keeping the other tier's add-on.
     */
    fun clear(tier: Tier): AddOn {
        // Used as an expression with no else branch, so every Tier value needs a branch here.
        return when (tier) {
            Tier.STANDARD -> this.copy(
                standardAddOn = 0
            )
            Tier.PREMIUM -> this.copy(
                premiumAddOn = 0
            )
        }
    }
}
