/*
 * Describes one login activity entry as a serializable record, with an optional nested
 * replacement.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, type, title, firstAt and environment; the other fields fall back to their
 * defaults when absent.
 */
@Serializable
data class AccountLoginActivityItem(
    val id: String,
    val type: String,
    val title: String,
    val firstAt: String,
    val deviceCategory: String = "",
    val environment: String,
    val method: String = "",
    val maskedIp: String = "",
    val requestCount: Int = 0,
    val explanation: String = "",
    val replacement: AccountLoginActivityReplacement? = null,
)
