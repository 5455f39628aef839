/*
 * Keeps a small in-memory, thread-synchronized cache of Story objects, keyed by AudioQueue.key of
 * a Teaser. seed stores a story, get returns it only within five minutes of saving, and remove or
 * clear drop entries.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser

object AudioArticleSeeds {
    private const val MAX_AGE_MS = 5 * 60 * 1_000L
    private val stories = LinkedHashMap<String, Seed>()

    @Synchronized
    fun seed(
        source: Teaser,
        story: Story,
    ) {
        val key = AudioQueue.key(source)
        // If the stored story has equal aiAudios, nothing changes and savedAt is not refreshed.
        // Its age still counts from the first save.
        if (stories[key]?.story?.aiAudios == story.aiAudios) return
        stories[key] = Seed(
            story = story,
            savedAt = System.currentTimeMillis(),
        )
        // Eviction follows insertion order, so the earliest-seeded key goes first. A replaced key
        // keeps its original place.
        while (stories.size > 8) {
            stories.remove(stories.keys.first())
        }
    }

    @Synchronized
    fun get(source: Teaser): Story? {
        val key = AudioQueue.key(source)
        val seed = stories[key] ?: return null
        // Saved at 0 and read at 300001 ms gives null. The stale entry stays in the map.
        if (System.currentTimeMillis() - seed.savedAt > MAX_AGE_MS) return null
        return seed.story
    }

    @Synchronized
    fun clear() {
        stories.clear()
    }

    @Synchronized
    fun remove(source: Teaser) {
        stories.remove(AudioQueue.key(source))
    }

    private data class Seed(
        val story: Story,
        val savedAt: Long,
    )
}
