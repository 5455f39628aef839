package com.ft.ftchinese.model.content

import com.ft.ftchinese.model.reader.Permission
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * An article as the API serves it. teaser is the entry it was opened from, set by the reader.
 */
@Serializable
data class Story(
    val id: String,
    val ftid: String? = null,
    val titleCN: String = "",
    val titleEN: String = "",
    val standfirstCN: String = "",
    val standfirstEN: String = "",
    // The article's text as HTML paragraphs.
    val bodyCN: String = "",
    val bodyEN: String = "",
    val bylineCN: String = "",
    val bylineEN: String = "",
    val aiAudios: AiAudio? = null,
    val hasPrivilege: Boolean? = null,
    // Comma-separated, as a teaser's.
    val tags: String = "",
) {
    @Transient
    var teaser: Teaser? = null

    val permission: Permission?
        get() = teaser?.permission()

    // Only a story with an English text can be read in English or side by side.
    val isBilingual: Boolean
        get() = bodyEN.isNotBlank()
}
