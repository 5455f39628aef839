/*
 * Loads a versioned catalog of interest groups from a bundled raw resource, finds localized
 * display names for a user's interests, and narrows groups by a search query. Interests are
 * matched by key plus a canonical type, so spelling and plural variants of a type count as equal.
 * Toggling adds or removes an interest using that same match.
 */
package com.ft.ftchinese.repository

import android.content.Context
import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.marshaller
import kotlinx.serialization.Serializable

@Serializable
internal data class PreferenceInterestCatalog(
    val version: Int,
    val groups: List<PreferenceInterestGroup>,
) {
    fun displayName(
        item: AccountInterest,
        language: String,
    ): String? {
        // Scans every group's items in order and takes the first match, returning null when no
        // item has the same identity.
        val matched = groups
            .asSequence()
            .flatMap { it.items.asSequence() }
            .firstOrNull { it.asInterest().hasSameIdentity(item) }
        return matched?.displayName(language)
    }

    fun filteredGroups(
        query: String,
        language: String,
    ): List<PreferenceInterestGroup> {
        val normalizedQuery = query.trim()
        // A blank or whitespace-only query returns all groups unfiltered.
        if (normalizedQuery.isEmpty()) {
            return groups
        }

        return groups.mapNotNull { group ->
            val matchesGroup = group.title.contains(normalizedQuery, ignoreCase = true) ||
                group.displayName(language).contains(normalizedQuery, ignoreCase = true)

            // A group whose title or localized name matches keeps all its items; otherwise only
            // items whose key or localized name contain the query survive.
            val items = if (matchesGroup) {
                group.items
            } else {
                group.items.filter { item ->
                    item.key.contains(normalizedQuery, ignoreCase = true) ||
                            item.displayName(language).contains(normalizedQuery, ignoreCase = true)
                }
            }

            // Groups left with no items are dropped, so a query matching nothing yields an empty
            // list.
            if (items.isEmpty()) {
                null
            } else {
                group.copy(items = items)
            }
        }
    }

    companion object {
        fun load(context: Context): PreferenceInterestCatalog {
            val catalog = context.resources
                .openRawResource(R.raw.preference_interest_catalog)
                .bufferedReader()
                .use { reader ->
                    marshaller.decodeFromString<PreferenceInterestCatalog>(reader.readText())
                }
            // Throws IllegalStateException unless version is exactly 1 and at least one group
            // exists.
            check(catalog.version == 1 && catalog.groups.isNotEmpty()) {
                "Invalid annotation catalog"
            }
            return catalog
        }
    }
}

internal fun localizedInterestLabel(labels: Map<String, String>, language: String, fallback: String): String {
    val lang = when (language) {
        "zh-CN" -> "zh"
        "Chinese" -> "zh"
        "English" -> "en"
        else -> language
    }
    // Tries the exact code, then its base language, then English, then the fallback; "en-GB" tries
    // "en-GB" then "en".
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

    // Keys compare case-sensitively, while types compare after lowercasing and canonicalizing.
    return key == other.key && canonical(type) == canonical(other.type)
}

fun List<AccountInterest>.toggleInterest(item: AccountInterest): List<AccountInterest> {
    // Removes every entry with the same identity, so duplicates go together; otherwise appends,
    // returning a new list.
    return if (any { it.hasSameIdentity(item) }) {
        filterNot { it.hasSameIdentity(item) }
    } else {
        this + item
    }
}
