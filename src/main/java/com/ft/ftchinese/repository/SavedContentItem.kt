package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

/**
 * An article saved on the server.
 */
@Serializable
internal data class SavedContentItem(
    val id: String,
    val type: String,
    val title: String = "",
    val standfirst: String = "",
)
