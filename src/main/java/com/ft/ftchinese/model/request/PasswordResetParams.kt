package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

/**
 * Request body to set a new password with the token of a verified reset letter.
 */
@Serializable
data class PasswordResetParams(
    val token: String,
    val password: String,
)
