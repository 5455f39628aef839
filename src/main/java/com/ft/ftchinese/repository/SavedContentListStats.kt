/*
 * Counts for a saved-content list reply, where absent fields decode as zero except limit, which
 * decodes as 1000.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class SavedContentListStats(
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 1000,
    val returned: Int = 0,
    val missing: Int = 0
)
