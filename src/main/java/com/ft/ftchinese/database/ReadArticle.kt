package com.ft.ftchinese.database

import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType

/**
 * An article in the reading history: enough to list it and open it again.
 */
data class ReadArticle(
    val id: String,
    val type: String,
    val subType: String = "",
    val title: String = "",
    val standfirst: String = "",
    val audioUrl: String? = null,
    val radioUrl: String? = null,
) {
    fun toTeaser() = Teaser(
        id = id,
        type = ArticleType.fromString(type) ?: ArticleType.Story,
        subType = subType.ifEmpty { null },
        title = title,
        audioUrl = audioUrl,
        radioUrl = radioUrl,
    )

    fun toStarred() = StarredArticle(id, type, subType, title, standfirst, audioUrl, radioUrl)

    companion object {
        fun fromTeaser(teaser: Teaser) = ReadArticle(
            id = teaser.id,
            type = teaser.type.toString(),
            subType = teaser.subType.orEmpty(),
            title = teaser.title,
            audioUrl = teaser.audioUrl,
            radioUrl = teaser.radioUrl,
        )

        // The story's own title wins; the teaser it was opened from fills the rest.
        fun fromStory(story: Story) = (story.teaser?.let { fromTeaser(it) } ?: ReadArticle(story.id, ArticleType.Story.toString()))
            .copy(id = story.id, title = story.titleCN.ifBlank { story.teaser?.title.orEmpty() })
    }
}

/**
 * A bookmarked article.
 */
data class StarredArticle(
    val id: String,
    val type: String,
    val subType: String = "",
    val title: String = "",
    val standfirst: String = "",
    val audioUrl: String? = null,
    val radioUrl: String? = null,
) {
    fun toTeaser() = ReadArticle(id, type, subType, title, standfirst, audioUrl, radioUrl).toTeaser()
}
