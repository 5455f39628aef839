package com.ft.ftchinese.model.subscriptioncatalog

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.ui.subs.catalog.CatalogDisplayKind
import kotlinx.serialization.Serializable

/**
 * What the paywall offers: products (one a tier), their plans (one a cycle) and each plan's
 * options, paid by Alipay/WeChat Pay (FTC) or by card through Stripe.
 */
@Serializable
data class SubscriptionCatalog(
    val hero: SubscriptionCatalogHero = SubscriptionCatalogHero(),
    val products: List<SubscriptionCatalogProduct> = listOf(),
) {
    // The product and plan that hold the option of this price.
    fun findByPriceId(priceId: String): Pair<SubscriptionCatalogProduct, SubscriptionCatalogPlan>? {
        products.forEach { product ->
            product.plans.forEach { plan ->
                if (plan.options.any { it.priceId == priceId }) {
                    return product to plan
                }
            }
        }
        return null
    }
}

@Serializable
data class SubscriptionCatalogProduct(
    val id: String,
    val tier: Tier,
    val heading: String,
    val description: String = "",
    val plans: List<SubscriptionCatalogPlan> = listOf(),
)

@Serializable
data class SubscriptionCatalogPlan(
    val id: String,
    val cycle: Cycle,
    val options: List<SubscriptionCatalogOption> = listOf(),
)

/**
 * One way to pay for a plan. A Stripe option may carry an introductory price and a coupon.
 */
@Serializable
data class SubscriptionCatalogOption(
    val kind: CatalogDisplayKind,
    val priceId: String,
    val title: String,
    val amount: Double,
    val currency: String = "cny",
    val introductoryPriceId: String? = null,
    val couponId: String? = null,
)
