/*
 * Carries a current and a new password together in one kotlinx-serializable value.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class PasswordUpdateParams(
        val currentPassword: String,
        val newPassword: String
)
