package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

/**
 * MobileAuthParams carries a mobile phone number, its verification code
 * and the device token.
 */
@Serializable
data class MobileAuthParams(
    val mobile: String,
    val code: String,
    val deviceToken: String,
)
