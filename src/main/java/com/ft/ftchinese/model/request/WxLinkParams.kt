/*
 * Wraps a single ftcId string in a data class that kotlinx serialization can encode.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class WxLinkParams(
    val ftcId: String
)
