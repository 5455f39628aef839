/*
 * Models a column decoded with kotlinx.serialization, reading author from author_name_cn and
 * headshot from piclink; absent keys stay null.
 */
package com.ft.ftchinese.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ColumnInfo (
    val id: String? = null,
    val headline: String? = null,

    @SerialName("author_name_cn")
    val author: String? = null,
    val description: String? = null,

    @SerialName("piclink")
    val headshot: String? = null
)
