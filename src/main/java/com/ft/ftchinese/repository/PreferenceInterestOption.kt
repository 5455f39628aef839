package com.ft.ftchinese.repository

import kotlinx.serialization.Serializable

/**
 * Field names are the serialized names, so renaming key, type or labels changes the decoded
 * format.
 */
@Serializable
data class PreferenceInterestOption(
    val key: String,
    val type: String,
    val labels: Map<String, String>,
) {
    fun displayName(language: String): String = localizedInterestLabel(labels, language, key)

    // The key doubles as both the id and the label of the interest.
    fun asInterest(): AccountInterest = AccountInterest(
        key,
        key,
        type,
    )
}
