package com.ft.ftchinese.model.ftcsubs

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable

/**
 * A price paid by Alipay or WeChat Pay.
 */
@Serializable
data class Price(
    val id: String,
    val tier: Tier,
    val cycle: Cycle,
    val currency: String = "cny",
    val unitAmount: Double,
)
