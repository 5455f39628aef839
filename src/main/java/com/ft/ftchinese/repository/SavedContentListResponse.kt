/*
 * Decoded saved-content list reply, where absent stats or items decode as empty defaults.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class SavedContentListResponse(
    val stats: SavedContentListStats = SavedContentListStats(),
    val current: List<SavedContentItem> = emptyList()
)
