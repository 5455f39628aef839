/*
 * The result of resolving one article's audio: its teaser, language, chosen URL, interactive ID,
 * optional story and effective permission. It also derives the values used for display and reading
 * history.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.reader.Permission
import com.ft.ftchinese.repository.HostConfig

data class ResolvedArticleAudio(
    val source: Teaser,
    val language: Language,
    val url: String,
    val audioId: String?,
    val story: Story?,
    val permission: Permission
) {
    val key: String get() = AudioQueue.key(source)

    /**
     * ENGLISH uses the story's English title and every other language the Chinese one. A blank or
     * missing title falls back to the teaser's title.
     */
    val title: String
        get() = if (language == Language.ENGLISH) {
            story?.titleEN?.takeUnless { it.isBlank() } ?: source.title
        } else {
            story?.titleCN?.takeUnless { it.isBlank() } ?: source.title
        }

    /**
     * Built from HostConfig.server, not from the repository's host.
     */
    val canonicalUrl: String
        get() = "${HostConfig.server.trimEnd('/')}/${source.type}/${source.id}"

    /**
     * The id, type and subType come from the teaser, so a story matched through its FT ID is still
     * recorded under the requested ID and type.
     */
    val readArticle: ReadArticle
        get() = (story?.let { ReadArticle.fromStory(it) } ?: ReadArticle.fromTeaser(source))
            .copy(
                id = source.id,
                type = source.type.toString(),
                subType = source.subType.orEmpty()
            )
}
