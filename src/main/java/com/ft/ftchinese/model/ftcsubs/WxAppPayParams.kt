package com.ft.ftchinese.model.ftcsubs

import kotlinx.serialization.Serializable

/**
 * The fields of the WeChat SDK's PayReq, signed by the server.
 */
@Serializable
data class WxAppPayParams(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val timestamp: String,
    val nonce: String,
    val pkg: String,
    val signature: String,
)
