/*
 * Rendered channel HTML, flagged remote when fetched rather than cached.
 */
package com.ft.ftchinese.ui.article.chl

data class Loaded(
    val html: String,
    val isRemote: Boolean,
)
