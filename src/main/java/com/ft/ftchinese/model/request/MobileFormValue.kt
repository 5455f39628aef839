package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

/**
 * User input when trying to update mobile
 */
@Serializable
data class MobileFormValue(
        val mobile: String,
        val code: String
)
