package com.ft.ftchinese.audio

import android.content.Context
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser

/**
 * What the article screen hands to audio as it opens the Audio route: the article and the story it
 * has loaded, so resolving skips the JS API request.
 */
object ArticleAudioHandoff {
    @Volatile
    var teaser: Teaser? = null
        private set

    fun handOff(teaser: Teaser, story: Story?) {
        story?.let { AudioArticleSeeds.seed(teaser, it) }
        this.teaser = teaser
    }

    /**
     * Makes the reading history, newest first, the queue that next/previous walk from [teaser].
     * Blocking: reads the article database.
     */
    fun queueFromHistory(context: Context, teaser: Teaser) {
        val history = ArticleDb.getInstance(context).readDao().getAll().map(ReadArticle::toTeaser)
        AudioQueueSources.selected(teaser, history)
    }
}
