package com.ft.ftchinese.model.reader

import kotlinx.serialization.Serializable

/**
 * The account's own fields, without membership or wechat, as the API returns them after an update.
 */
@Serializable
data class BaseAccount(
    val id: String,
    val unionId: String? = null,
    val email: String = "",
    val mobile: String? = null,
    val userName: String? = null,
    val isVerified: Boolean = false,
)
