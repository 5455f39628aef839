/*
 * Downloads one article's audio file and saves its item record. It then reports the outcome
 * through the shared ArticleAudioPlayback state. Every state write is guarded by the version
 * captured at construction, so a download from an older generation cannot overwrite a newer one.
 * The success and cleanup writes also require the current item's URL to match.
 */
package com.ft.ftchinese.audio

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class DownloadAudioAction(
    private val files: AudioLocalStore,
    private val item: ResolvedArticleAudio,
    private val html: String,
    private val version: Long,
) {
    suspend operator fun invoke() {
        try {
            // A blank html is passed as null. PercentCallback reports progress tagged with this
            // version and item.
            files.download(item.url, html.ifBlank { null }, PercentCallback(version, item))
            withContext(Dispatchers.IO) {
                // The record is persisted only after the download returns. If it throws, the
                // failure branch runs and downloaded is never set.
                persistItem(files, item)
            }
            if (version == ArticleAudioPlayback.generation && ArticleAudioPlayback.state.value.item?.url == item.url) {
                ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                    downloaded = true,
                    message = "音频下载完成。",
                )
            }
        } catch (e: CancellationException) {
            // A cancelled download ends quietly; the progress is cleared below.
        } catch (exception: Exception) {
            // This write checks only the generation, not the item URL.
            if (version == ArticleAudioPlayback.generation) {
                ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                    message = "音频下载失败，请稍后重试。",
                )
            }
            Log.w("FTAudioAndroid", "download.failed error=${exception.javaClass.simpleName}")
        } finally {
            // This runs after success, failure and cancellation alike. It clears the progress
            // value only while this download is still the current one.
            if (version == ArticleAudioPlayback.generation && ArticleAudioPlayback.state.value.item?.url == item.url) {
                ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                    downloadPercent = null,
                )
            }
        }
    }
}
