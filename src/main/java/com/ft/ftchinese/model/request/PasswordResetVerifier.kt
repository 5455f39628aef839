/*
 * Pairs an email with a code in one value that kotlinx.serialization can encode and decode.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetVerifier(
        val email: String,
        val code: String
)
