/*
 * Deletes locally stored audio without stopping current playback. It cancels the running download,
 * swaps a local file for the item's remote URL at the same position, clears the store and
 * publishes a cleared state. The version argument must match the playback generation, so a call
 * made before a newer session began leaves the state alone.
 */
package com.ft.ftchinese.audio

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancelAndJoin

internal suspend fun clearDownloads(version: Long, files: AudioLocalStore) {
    try {
        // Cancels any download job and waits for it to finish before the player or the files are
        // touched.
        ArticleAudioPlayback.downloadJob?.cancelAndJoin()
        if (version != ArticleAudioPlayback.generation) return
        val current = ArticleAudioPlayback.state.value.item
        val playingLocalFile = ArticleAudioPlayback.player
            ?.currentMediaItem
            ?.localConfiguration
            ?.uri
            ?.scheme == "file"
        // Only a file URI means the player reads from the store, so streamed items need no swap.
        if (playingLocalFile && current != null) {
            val player = checkNotNull(ArticleAudioPlayback.player)
            val position = player.currentPosition
            val shouldPlay = player.playWhenReady
            // The current position is passed in and playWhenReady is restored afterwards, so
            // playback resumes where it was, now from the network.
            player.setMediaItem(
                MediaItem.Builder()
                    .setMediaId(current.key)
                    .setUri(current.url)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(current.title)
                            .setArtist("FT\u4e2d\u6587\u7f51")
                            .build(),
                    )
                    .build(),
                position,
            )
            player.prepare()
            player.playWhenReady = shouldPlay
        }
        files.clear()
        // Checked again because the suspensions above may have let a newer generation start.
        if (version == ArticleAudioPlayback.generation) {
            ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
                message = "\u5df2\u6e05\u9664\u672c\u8d26\u6237\u4e0b\u8f7d\u7684\u97f3\u9891\u3002",
                downloaded = false,
                downloadPercent = null,
            )
        }
    } catch (_: CancellationException) {
        // Cancelled: the state is left unchanged.
    } catch (_: Exception) {
        // Other failures keep the download flags as they were and only set a message.
        ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.state.value.copy(
            message = "\u90e8\u5206\u97f3\u9891\u6682\u65f6\u65e0\u6cd5\u6e05\u9664\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002",
        )
    }
}
