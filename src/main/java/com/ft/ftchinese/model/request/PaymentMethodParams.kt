/*
 * Wraps a single default payment method string so kotlinx.serialization can encode it.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodParams(val defaultPaymentMethod: String)
