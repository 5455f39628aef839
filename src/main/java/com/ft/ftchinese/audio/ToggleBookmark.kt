/*
 * Flips an article's bookmark from the audio player, stores it in the local starred table, and
 * reflects the result in the shared playback state. toggleBookmark calls updateStarred, which does
 * the database and sync-store work on the IO dispatcher and returns the new flag. After that,
 * toggleBookmark publishes the flag only when the playback generation and item are still current,
 * and queues a sync worker when an owner is given. Coroutine cancellation is caught separately and
 * swallowed (Kotlin's CancellationException is an alias of this Java type). Any other failure
 * replaces the state's message instead.
 */
package com.ft.ftchinese.audio

import android.app.Application
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.service.SavedContentSyncWorker
import com.ft.ftchinese.store.SavedContentSyncStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toggleBookmark(
    version: Long,
    item: ResolvedArticleAudio,
    owner: String?,
    ctx: Application,
) {
    try {
        val bookmarked = updateStarred(ctx, item, owner)
        // A stale toggle, made before the generation changed or for an item no longer playing,
        // leaves the state untouched, although the database change stays.
        if (version == ArticleAudioPlayback.generation && item.key == ArticleAudioPlayback.state.value.item?.key) {
            ArticleAudioPlayback.mutableState.value =
                ArticleAudioPlayback.state.value.copy(bookmarked = bookmarked)
        }
        if (owner != null) {
            SavedContentSyncWorker.enqueue(ctx)
        }
    } catch (e: CancellationException) {
    } catch (e: Exception) {
        ArticleAudioPlayback.mutableState.value =
            ArticleAudioPlayback.state.value.copy(
                message = "收藏暂时未能保存，请稍后重试。",
            )
    }
}

private suspend fun updateStarred(
    ctx: Application,
    item: ResolvedArticleAudio,
    owner: String?,
): Boolean = withContext(Dispatchers.IO) {
    val db = ArticleDb.getInstance(ctx)
    val article = item.readArticle
    // The new flag is the inverse of the stored row: no row means this call inserts one and
    // returns true.
    val bookmarked = !db.starredDao().exists(article.id, article.type)
    val account = ArticleAudioPlayback.accountProvider(ctx)
    // Rejects the call before any write when the signed-in account no longer matches owner; for
    // example, owner "a" with no account gives null != "a" and throws. Null owner with no account
    // passes.
    if (account?.id != owner) throw AudioAccessException(401)
    val savedContent = SavedContentSyncStore.getInstance(ctx)

    if (bookmarked) {
        db.starredDao().insertOne(article.toStarred())
        // The local table is always updated, while sync records are kept only for a signed-in
        // account.
        account?.id?.let { accountId ->
            savedContent.markLocalSave(accountId, article.toStarred())
        }
    } else {
        db.starredDao().delete(article.id, article.type)
        account?.id?.let { accountId ->
            savedContent.markLocalUnsave(accountId, article.id, article.type)
        }
    }
    bookmarked
}
