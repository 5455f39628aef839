/*
 * Serializable request value pairing a required id string with a path string.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class WxMiniParams(
    val id: String,
    val path: String
)
