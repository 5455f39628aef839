/*
 * The WeChat profile shown for a reader, both fields optional.
 */
package com.ft.ftchinese.model.reader

import kotlinx.serialization.Serializable

@Serializable
data class Wechat(
    val nickname: String? = null,
    val avatarUrl: String? = null,
)
