/*
 * Serializable page of items plus an optional next cursor; absent fields decode as an empty list
 * and null.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
data class AccountLoginActivityResponse(
    val items: List<AccountLoginActivityItem> = emptyList(),
    val nextCursor: String? = null,
)
