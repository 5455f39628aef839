/*
 * Serializable holder for a single nullable string field, app.
 */
package com.ft.ftchinese.model.ftcsubs

import kotlinx.serialization.Serializable

@Serializable
data class AliPaySDKParams(
    val app: String?
)
