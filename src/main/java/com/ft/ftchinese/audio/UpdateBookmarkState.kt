/*
 * Checks on the IO dispatcher whether the item is starred, then writes that flag into playback
 * state only if the state still belongs to the same request.
 */
package com.ft.ftchinese.audio

import android.app.Application
import android.util.Log
import com.ft.ftchinese.database.ArticleDb
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateBookmarkState(
    version: Long,
    item: ResolvedArticleAudio,
    ctx: Application
) {
    try {
        val starred = withContext(Dispatchers.IO) {
            ArticleDb.getInstance(ctx)
                .starredDao()
                .exists(item.source.id, item.source.type.toString())
        }
        // The generation and the current URL can change during the query; if either differs, the
        // result is stale and is dropped.
        if (
            version == ArticleAudioPlayback.generation &&
            ArticleAudioPlayback.state.value.item?.url == item.url
        ) {
            // copy keeps every other field of the current state and changes only bookmarked.
            ArticleAudioPlayback.mutableState.value =
                ArticleAudioPlayback.state.value.copy(bookmarked = starred)
        }
    } catch (error: CancellationException) {
        // 已取消：不再更新书签状态
    } catch (e: Exception) {
        Log.w("FTAudioAndroid", "bookmark.state_unavailable error=${e.javaClass.simpleName}")
    }
}
