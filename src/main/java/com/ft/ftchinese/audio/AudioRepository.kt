package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.enums.ArticleType

const val AUDIO_LOG_TAG = "FTAudioAndroid"

/**
 * True without a story, or for a non-bilingual Story, Premium or Interactive item with an audioId.
 */
fun usesTranscriptPage(item: ResolvedArticleAudio): Boolean {
    return item.story == null || (item.language != Language.BILINGUAL &&
        item.audioId != null &&
        item.source.type in listOf(ArticleType.Story, ArticleType.Premium, ArticleType.Interactive))
}
