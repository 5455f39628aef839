/*
 * A serializable group of interest options, with a title and per-language labels used to name it.
 */
package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

@Serializable
data class PreferenceInterestGroup(
    val title: String,
    val labels: Map<String, String>,
    val items: List<PreferenceInterestOption>,
) {
    fun displayName(language: String): String =
        localizedInterestLabel(labels, language, title)
}
