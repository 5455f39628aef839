/*
 * Reports download progress by launching, in the playback scope, an update of downloadPercent. If
 * there is no scope, the update is dropped.
 */
package com.ft.ftchinese.audio

import kotlinx.coroutines.launch

internal class PercentCallback(
    val version: Long,
    val item: ResolvedArticleAudio,
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        ArticleAudioPlayback.scope?.launch {
            // Stale callbacks are ignored when a newer generation exists or the current item's URL
            // differs.
            if (
                version == ArticleAudioPlayback.generation &&
                ArticleAudioPlayback.state.value.item?.url == item.url
            ) {
                ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                    downloadPercent = percent,
                )
            }
        }
    }
}
