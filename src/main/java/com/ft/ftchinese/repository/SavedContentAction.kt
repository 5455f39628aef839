/*
 * A serializable entry pairing an item's id and type with an action.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
data class SavedContentAction(
    val id: String,
    val type: String,
    val action: String,
)
