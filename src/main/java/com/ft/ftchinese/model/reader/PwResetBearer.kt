/*
 * Pairs an email with a token as one kotlinx-serializable value, and both fields are required.
 */
package com.ft.ftchinese.model.reader

import kotlinx.serialization.Serializable

@Serializable
data class PwResetBearer(
    val email: String,
    val token: String,
)
