/*
 * Remembers a window of up to 500 queue candidates around each current article, for at most 16
 * articles. selected stores a window and forArticle reads it back. Both methods are synchronized
 * on the object.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Teaser

object AudioQueueSources {
    private val sources = LinkedHashMap<String, List<Teaser>>()

    @Synchronized
    fun selected(current: Teaser, candidates: List<Teaser>) {
        // Removing the key first moves a reselected key to the end, so the eviction loop drops the
        // least recently selected article.
        sources.remove(AudioQueue.key(current))
        val index = candidates.indexOfFirst { AudioQueue.key(it) == AudioQueue.key(current) }.coerceAtLeast(0)
        // This centres the window on current. In 1000 candidates, index 600 gives start 350 and
        // index 900 gives start 500. A missing current (index -1), or a list of 500 or fewer,
        // starts at 0.
        val start = (index - 250).coerceIn(0, (candidates.size - 500).coerceAtLeast(0))
        sources[AudioQueue.key(current)] = candidates.drop(start).take(500)
        while (sources.size > 16) {
            sources.remove(sources.keys.first())
        }
    }

    @Synchronized
    fun forArticle(current: Teaser): List<Teaser> {
        return sources[AudioQueue.key(current)].orEmpty().map {
            it.withParentPerm(current.channelPerm)
        }
    }
}
