/*
 * Loads the HTML for an article's audio item, publishes it as an AudioDocument in the shared
 * playback state, then saves that HTML locally. The network fetch comes first. On an ordinary
 * failure the locally saved copy is read instead, while access errors and cancellation propagate.
 * A result is dropped if the generation has moved on or the current item's URL or key has changed.
 * Any failure ends in failIfCurrent.
 */
package com.ft.ftchinese.audio

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException

internal class LoadDocumentAction(
    private val repo: AudioCatalog,
    private val item: ResolvedArticleAudio,
    private val version: Long,
    private val files: AudioLocalStore,
) {
    suspend operator fun invoke() {
        try {
            val loaded = try {
                // isLight is read when the request starts.
                repo.document(item, ArticleAudioPlayback.isLight)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation reaches the outer handler instead of triggering
                // the cache fallback.
                throw e
            } catch (exception: Exception) {
                // Fall back to the locally saved copy unless access was denied.
                if (exception is AudioAccessException) {
                    throw exception
                }
                val cached = withContext(Dispatchers.IO) { ReadSavedDocumentAction(files, item).invoke() }
                if (cached != null) {
                    // The saved copy carries no canonical URL of its own, so the item's
                    // canonicalUrl becomes the base.
                    Pair(item.canonicalUrl, cached)
                } else {
                    // With no saved copy, the original network error, not a cache miss, reaches
                    // the outer handler.
                    throw exception
                }
            }
            val (canonical, html) = loaded
            // The generation check rejects results from superseded requests. The URL and key check
            // rejects results for an item replaced within the same generation.
            if (version != ArticleAudioPlayback.generation) {
                return
            }
            if (ArticleAudioPlayback.state.value.item?.url != item.url ||
                ArticleAudioPlayback.state.value.item?.key != item.key
            ) {
                return
            }
            // A fresh random id is made on every load, so reloading identical HTML still yields a
            // distinct document.
            val document = AudioDocument(
                id = UUID.randomUUID().toString(),
                baseUrl = canonical,
                html = html,
            )
            ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                document = document,
                documentLoading = false,
            )
            Log.d(
                "FTAudioAndroid",
                "document.ready source=${item.key} language=${item.language} document=${document.id}",
            )

            // Saving runs after publishing, and its Result is ignored. HTML that came from the
            // saved copy is written back as well.
            withContext(Dispatchers.IO) {
                SaveDocumentAction(files, item, html).invoke()
            }
        } catch (e: CancellationException) {
            // A cancelled load ends quietly without marking a failure.
            return
        } catch (exception: Exception) {
            failIfCurrent(exception)
        }
    }

    private fun failIfCurrent(exception: Exception) {
        // Unlike the success path, this checks the key but not the URL.
        if (version == ArticleAudioPlayback.generation &&
            ArticleAudioPlayback.state.value.item?.key == item.key
        ) {
            ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                documentLoading = false,
                documentFailed = true,
            )
            Log.w("FTAudioAndroid", "document.failed source=${item.key} error=${exception.javaClass.simpleName}")
        }
    }

}
