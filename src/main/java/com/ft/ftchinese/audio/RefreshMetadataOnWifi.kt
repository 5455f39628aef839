/*
 * Drops the cached metadata for one item's source, then prefetches it again through the shared
 * repository, logging success or the failure type.
 */
package com.ft.ftchinese.audio

import android.util.Log
import java.util.concurrent.CancellationException

internal suspend fun refreshMetadataOnWifi(item: ResolvedArticleAudio) {
    // 使当前条目的缓存元数据失效并重新预取。
    try {
        val repository = ArticleAudioPlayback.repository ?: return
        repository.invalidate(item.source)
        repository.prefetch(listOf(item.source))
        Log.d("FTAudioAndroid", "metadata.refreshed source=${item.key} network=wifi")
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the calling coroutine stops, rather than being logged as a
        // deferred refresh.
        throw error
    } catch (e: Exception) {
        Log.d("FTAudioAndroid", "metadata.refresh_deferred source=${item.key} error=${e.javaClass.simpleName}")
    }
}
