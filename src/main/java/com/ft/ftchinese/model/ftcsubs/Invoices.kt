package com.ft.ftchinese.model.ftcsubs

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable

@Serializable
data class Invoice(
    val id: String,
    val tier: Tier,
    val cycle: Cycle,
    val orderKind: PurchaseAction? = null,
    val paidAmount: Double = 0.0,
    val payMethod: PayMethod? = null,
)

/**
 * The invoice of a purchase, and that of the time carried over from a replaced subscription.
 */
@Serializable
data class Invoices(
    val purchased: Invoice,
    val carriedOver: Invoice? = null,
)
