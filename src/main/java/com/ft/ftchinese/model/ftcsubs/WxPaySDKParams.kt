package com.ft.ftchinese.model.ftcsubs

import kotlinx.serialization.Serializable

/**
 * WxPaySDKParams contains the params required for PAYMENT SDK.
 */
@Serializable
data class WxPaySDKParams(val app: WxAppPayParams?)
