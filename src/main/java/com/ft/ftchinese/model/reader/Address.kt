/*
 * A reader's postal address, every part optional, as AccountRepo loads and updates it.
 */
package com.ft.ftchinese.model.reader

import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val street: String? = null,
    val postcode: String? = null,
)
