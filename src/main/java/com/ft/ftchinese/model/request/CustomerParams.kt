/*
 * Wraps one customer string in a value that kotlinx serialization can encode and decode.
 */
package com.ft.ftchinese.model.request

import kotlinx.serialization.Serializable

@Serializable
data class CustomerParams(
    val customer: String,
)
