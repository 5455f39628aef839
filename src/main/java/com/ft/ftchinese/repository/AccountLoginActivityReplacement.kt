/*
 * Serializable record whose time and environment are required, while device category and method
 * default to empty strings.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
data class AccountLoginActivityReplacement(
    val time: String,
    val deviceCategory: String = "",
    val environment: String,
    val method: String = "",
)
