/*
 * Serializable value of three strings, email, password and device token, each required since none
 * has a default.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
    val email: String,
    val password: String,
    val deviceToken: String
)
