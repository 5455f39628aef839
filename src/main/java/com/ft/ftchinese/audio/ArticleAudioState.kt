/*
 * Immutable snapshot of article audio playback: the current item, queue position, timing, speed,
 * the loaded document and bookmark and download flags. Every field has a default, so
 * ArticleAudioState() is already a valid idle state.
 */
package com.ft.ftchinese.audio

import com.ft.ftchinese.model.content.Language

/**
 * With the defaults, index is 0 while queueCount is also 0, so an empty queue still reports index
 * 0.
 */
data class ArticleAudioState(
    val sessionId: String = "",
    val item: ResolvedArticleAudio? = null,
    val language: Language = Language.CHINESE,
    val index: Int = 0,
    val queueCount: Int = 0,
    val loading: Boolean = false,
    val playing: Boolean = false,
    val buffering: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val bufferedMs: Long = 0,
    val speed: Float = 1f,
    val message: String? = null,
    val document: AudioDocument? = null,
    val documentLoading: Boolean = false,
    val documentFailed: Boolean = false,
    val bookmarked: Boolean = false,
    val downloaded: Boolean = false,
    val downloadPercent: Int? = null,
    val cellularAutoNext: Boolean = false,
)
