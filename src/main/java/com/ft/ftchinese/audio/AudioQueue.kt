/*
 * Identifies, filters and checks articles for the audio queue. key builds the identity string that
 * the whole audio package uses to deduplicate items, select queue windows and key metadata caches.
 * candidates combines key with eligible to turn a teaser list into a playable queue that always
 * contains the current item. selected and safeRemoteUrl pick the URL for a language and reject
 * anything that is not a plain http or https URL with a host.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import java.net.URI
import java.security.MessageDigest

object AudioQueue {
    /**
     * Matches the 8-4-4-4-12 hexadecimal UUID layout in either case.
     */
    private val uuid = Regex(
        "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$",
        RegexOption.IGNORE_CASE
    )

    fun isFTID(value: String): Boolean = uuid.matches(value)

    /**
     * Only Interactive items whose subType starts with bilingualradio get the subType appended, so
     * the English and Chinese radio variants of one ID get distinct keys. For example, id ABC with
     * subType bilingualradioenglish gives the type's string form followed by
     * :abc:bilingualradioenglish.
     */
    fun key(teaser: Teaser): String {
        val subTypeSuffix =
            if (teaser.type == ArticleType.Interactive && teaser.subType?.startsWith("bilingualradio") == true) {
                ":${teaser.subType}"
            } else {
                ""
            }
        return "${teaser.type}:${teaser.id.lowercase()}$subTypeSuffix"
    }

    /**
     * An empty source yields just current. Entries with current's key are replaced by current
     * itself, so its fields win, and distinctBy keeps the first of any duplicate key. If current
     * is ineligible, it is still inserted at index 0.
     */
    fun candidates(current: Teaser, source: List<Teaser>): List<Teaser> {
        val teasers = source.ifEmpty { listOf(current) }
            .map { if (key(it) == key(current)) current else it }
            .filter(::eligible)
            .distinctBy(::key)
            .toMutableList()
        if (teasers.any { key(it) == key(current) }) return teasers
        return teasers.apply { add(0, current) }
    }

    /**
     * A blank ID always fails. Otherwise the item passes if it has one of the listed types, one of
     * the listed interactive subtypes, or any non-blank audio URL, radio URL or audio ID.
     */
    fun eligible(item: Teaser): Boolean {
        if (item.id.isBlank()) return false
        return item.type in listOf(ArticleType.Story, ArticleType.Premium, ArticleType.Content) ||
            (item.type == ArticleType.Interactive && item.subType in listOf(
                "bilingual",
                "FTArticle",
                "radio",
                "speedreading",
                "bilingualradio",
                "bilingualradioenglish",
                "bilingualradiochinese"
            )) ||
            item.audioUrl?.isNotBlank() == true ||
            item.radioUrl?.isNotBlank() == true ||
            item.audioId?.isNotBlank() == true
    }

    /**
     * Every language except CHINESE, including bilingual, takes the English audio.
     */
    fun isEnglish(language: Language): Boolean = language != Language.CHINESE

    fun selected(chinese: String?, english: String?, language: Language): String? {
        return safeRemoteUrl(if (isEnglish(language)) english else chinese)
    }

    /**
     * Blank input, input over 4096 characters before trimming, and strings that URI cannot parse
     * all give null, because runCatching absorbs the parse error.
     */
    fun safeRemoteUrl(value: String?): String? {
        if (value.isNullOrBlank() || value.length > 4096) return null
        return runCatching {
            val url = URI(value.trim())
            val scheme = url.scheme?.lowercase()
            if (scheme !in listOf("https", "http") || url.host.isNullOrBlank() ||
                url.userInfo != null || url.fragment != null
            ) {
                null
            } else {
                value.trim()
            }
        }.getOrNull()
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's UTF-8 bytes, always 64 characters.
     */
    fun hash(value: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
