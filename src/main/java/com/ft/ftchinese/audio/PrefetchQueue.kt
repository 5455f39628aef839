/*
 * Prefetches metadata for up to twenty queue entries after the given index through the shared
 * repository, doing nothing when no repository is set.
 */
package com.ft.ftchinese.audio

import android.util.Log
import java.util.concurrent.CancellationException

internal suspend fun prefetchQueue(index: Int) {
    // 元数据预取是尽力而为：失败只记录日志，取消继续抛出。
    try {
        ArticleAudioPlayback.repository
            ?.prefetch(
                ArticleAudioPlayback.queue
                    .drop(index + 1)
                    .take(20)
            )
    } catch (error: CancellationException) {
        throw error
    } catch (e: Exception) {
        Log.d("FTAudioAndroid", "metadata.prefetch_deferred error=${e.javaClass.simpleName}")
    }
}
