package com.ft.ftchinese.repository

/**
 * Lookup order is the exact code, then its part before '-', then "en", then fallback. "zh-CN" and
 * "Chinese" map to "zh" first, so a "zh-CN" key is never read; "zh-TW" tries "zh-TW", then "zh".
 */
internal fun localizedInterestLabel(labels: Map<String, String>, language: String, fallback: String): String {
    val lang = when (language) {
        "zh-CN" -> "zh"
        "Chinese" -> "zh"
        "English" -> "en"
        else -> language
    }
    return labels[lang]
        ?: labels[lang.substringBefore('-')]
        ?: labels["en"]
        ?: fallback
}

fun AccountInterest.hasSameIdentity(other: AccountInterest): Boolean {
    // Normalises spelling and plural variants of a follow type before comparing.
    fun canonical(type: String): String {
        val lower = type.lowercase()
        return when (lower) {
            "organization", "organisation", "organizations" -> "organisations"
            "genres" -> "genre"
            else -> PreferenceRepository.canonicalFollowType(lower) ?: lower
        }
    }

    return key == other.key && canonical(type) == canonical(other.type)
}

fun List<AccountInterest>.toggleInterest(item: AccountInterest): List<AccountInterest> {
    // Every matching entry is removed, duplicates included; only when none match is the item
    // appended.
    return if (any { it.hasSameIdentity(item) }) {
        filterNot { it.hasSameIdentity(item) }
    } else {
        this + item
    }
}
