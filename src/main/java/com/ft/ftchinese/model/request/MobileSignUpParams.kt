package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

/**
 * Request body when user tries to create a ftc account with mobile.
 */
@Serializable
data class MobileSignUpParams(
        val mobile: String,
        val deviceToken: String
)
