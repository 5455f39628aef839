/*
 * Holds the result of confirming an order, with its two memberships, invoices and purchase action,
 * as one value.
 */
package com.ft.ftchinese.model.ftcsubs

import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.reader.Membership
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization can encode and decode this class, so each field's type must also be
 * serializable.
 */
@Serializable
data class ConfirmationResult(
    val order: Order,
    val membership: Membership,
    val snapshot: Membership,
    val invoices: Invoices,
    val action: PurchaseAction,
)
