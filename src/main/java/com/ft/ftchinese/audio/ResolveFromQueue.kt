/*
 * Walks the shared playback queue from a starting index to find one item whose audio can be
 * resolved and heard, then hands it to the player or leaves a message in playback state. Each item
 * is resolved through the catalog first; on a general failure it falls back to a locally saved
 * copy that the current account may still hear. Results are dropped once the playback generation
 * differs from the one this request started with, so a newer request wins. The loading flag is
 * cleared on every exit, but only while this request is still current.
 */
package com.ft.ftchinese.audio

import android.app.Application
import android.util.Log
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.reader.Access
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 从队列的 [index] 开始解析一条可播放的音频，跳过没有音频或无权收听的项。
 *
 * 解析完成后若播放代次（[ArticleAudioPlayback.generation]）已不是 [requestGeneration]，
 * 放弃这次结果。[initial]=true 时只看 [index] 这一条；否则按 [step] 继续找下一条。
 * 找不到可播放的音频时写入提示。
 */
internal suspend fun CoroutineScope.resolveFromQueue(
    index: Int,
    repo: AudioCatalog,
    language: Language,
    initial: Boolean,
    ctx: Application,
    files: AudioLocalStore,
    requestGeneration: Long,
    autoAdvance: Boolean,
    shouldPlay: Boolean,
    step: Int,
) {
    // Clears loading only if no newer request has started, because a newer request owns the flag
    // from then on.
    fun resetIfCurrent() {
        if (ArticleAudioPlayback.generation == requestGeneration) {
            ArticleAudioPlayback.mutableState.value =
                ArticleAudioPlayback.state.value.copy(loading = false)
        }
    }

    var i = index
    try {
        // The loop ends once i leaves the valid range; for example, step -1 from index 0 gives -1,
        // which falls through to the no-audio message.
        while (i in ArticleAudioPlayback.queue.indices) {
            ensureActive()
            val t = ArticleAudioPlayback.queue[i]
            val resolved = try {
                repo.resolve(t, language)
            } catch (_: AudioMissingArticleException) {
                null
            } catch (e: AudioAccessException) {
                // 首次点播，或 401/451，交给外层处理；其他状态码跳过当前这条。
                if (initial || e.status == 401 || e.status == 451) throw e else null
            } catch (e: CancellationException) {
                // Rethrows cancellation here so the general catch below does not try a local
                // fallback for it.
                throw e
            } catch (e: Exception) {
                // 在线解析失败时，改用本地已保存且仍有权收听的音频。
                val account = ArticleAudioPlayback.accountProvider(ctx)
                // If there is no saved item, or the account may not hear it, the original error
                // goes to the outer handler.
                files.savedItem(t, language)?.takeIf {
                    Access.of(it.permission, account, language).granted
                } ?: throw e
            }
            // Checked after the suspending resolve, since a newer request may have started during
            // it.
            if (ArticleAudioPlayback.generation != requestGeneration) return
            if (resolved == null) {
                Log.d(
                    "FTAudioAndroid",
                    "queue.skip source=${t.type}:${t.id} language=$language reason=no-permitted-audio",
                )
                // A first play concerns only the chosen item, so it stops and shows the message
                // for that article.
                if (initial) break
                i += step
                continue
            }

            val account = ArticleAudioPlayback.accountProvider(ctx)
            // Access is rechecked with the resolved item's own permission, since the owner or
            // account may have changed during resolution.
            val allowed = ArticleAudioPlayback.ownerStillAllowed() &&
                Access.of(resolved.permission, account, language).granted
            if (!allowed) {
                ArticleAudioPlayback.invalidateAccess()
                return
            }
            if (autoAdvance && !ArticleAudioPlayback.canAutoAdvance()) {
                ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                    message = "网络条件已变化，自动续播已暂停。",
                )
                return
            }
            ArticleAudioPlayback.playItem(resolved, i, shouldPlay)
            return
        }
        // 没有可播放的：索引越界，或首次点播的这一条没有音频。
        ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
            message = if (initial) "这篇文章暂时没有可播放的音频。"
                else "没有其他可播放的${if (AudioQueue.isEnglish(language)) "英文" else "中文"}音频。",
        )
    } catch (_: CancellationException) {
        // 取消时不提示错误。
    } catch (e: Exception) {
        if (ArticleAudioPlayback.generation != requestGeneration) return
        // For 401 or 451, access is invalidated and the user is sent back to the article page
        // rather than shown a specific reason.
        if (e is AudioAccessException && (e.status == 401 || e.status == 451)) {
            ArticleAudioPlayback.invalidateAccess()
            ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                message = "请返回文章页检查账户状态后重新打开音频。",
            )
        } else {
            ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                message = when {
                    e is AudioAccessException && e.status == 401 -> "请重新登录后收听。"
                    e is AudioAccessException -> "当前账户暂时无法收听这篇文章，请返回文章页查看访问权限。"
                    else -> "音频列表加载失败，请点击播放或上一条/下一条重试。"
                },
            )
            // Logs the queue index reached when the failure happened.
            Log.w("FTAudioAndroid", "queue.failed sourceIndex=$i error=${e.javaClass.simpleName}")
        }
    } finally {
        resetIfCurrent()
    }
}
