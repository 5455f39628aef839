package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser

/**
 * What the article screen hands to audio before it opens the Audio route: the article, the story
 * it has loaded (so resolving skips the JS API request) and the reading history that
 * next/previous walk.
 */
object ArticleAudioHandoff {
    @Volatile
    var teaser: Teaser? = null
        private set

    fun handOff(teaser: Teaser, story: Story?, history: List<Teaser>) {
        story?.let { AudioArticleSeeds.seed(teaser, it) }
        AudioQueueSources.selected(teaser, history)
        this.teaser = teaser
    }
}
