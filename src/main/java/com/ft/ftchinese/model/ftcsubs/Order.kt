package com.ft.ftchinese.model.ftcsubs

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable

/**
 * An order of an FTC price; confirmedAt is set once the server has the payment.
 */
@Serializable
data class Order(
    val id: String,
    val tier: Tier,
    val cycle: Cycle,
    val kind: PurchaseAction? = null,
    val payableAmount: Double,
    val payMethod: PayMethod,
    val createdAt: String = "",
    val confirmedAt: String? = null,
)

/**
 * What the server knows of an order's payment.
 */
@Serializable
data class PaymentResult(
    val orderId: String,
    val paid: Boolean,
)
