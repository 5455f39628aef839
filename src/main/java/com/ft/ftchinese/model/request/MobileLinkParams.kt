package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

/**
 * Request body when ftc user request to link mobile.
 */
@Serializable
data class MobileLinkParams(
        val email: String,
        val password: String,
        val mobile: String,
        val deviceToken: String
)
