/*
 * Serializable holder pairing a price and order with Alipay SDK parameters.
 */
package com.ft.ftchinese.model.ftcsubs

import kotlinx.serialization.Serializable

@Serializable
data class AliPayIntent(
    val price: Price,
    val order: Order,
    val params: AliPaySDKParams
) {
    /**
     * Keeps price and order, dropping the SDK parameters.
     */
    fun toPayIntent() = FtcPayIntent(
        price = price,
        order = order
    )
}
