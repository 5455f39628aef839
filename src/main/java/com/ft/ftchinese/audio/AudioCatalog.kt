/*
 * Contract for resolving article audio from a teaser and language, prefetching teasers, building a
 * document for an item and invalidating one teaser.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser

interface AudioCatalog {
    suspend fun resolve(source: Teaser, language: Language): ResolvedArticleAudio?
    suspend fun prefetch(items: List<Teaser>)
    suspend fun document(item: ResolvedArticleAudio, isLight: Boolean): Pair<String, String>
    fun invalidate(source: Teaser)
}
