/*
 * Serializable bundle of a price, an order and SDK payment parameters.
 */
package com.ft.ftchinese.model.ftcsubs

import kotlinx.serialization.Serializable

@Serializable
data class WxPayIntent(
    val price: Price,
    val order: Order,
    val params: WxPaySDKParams
) {
    /**
     * Leaves out params.
     */
    fun toPayIntent() = FtcPayIntent(price, order)
}
