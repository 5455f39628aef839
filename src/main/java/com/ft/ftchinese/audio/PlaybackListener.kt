/*
 * Bridges player callbacks to the shared ArticleAudioPlayback state. Pauses from focus loss or
 * noisy audio go through its pause path. Every event batch republishes the position. A finished
 * item stores position 0 and advances to the next entry. Errors either trigger one refresh and
 * re-resolve, or surface a message.
 */
package com.ft.ftchinese.audio

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class PlaybackListener : Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Only these two reasons are routed here; pauses for any other reason are left alone.
        if (!playWhenReady && reason in listOf(
                Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS,
                Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY,
            )
        ) {
            ArticleAudioPlayback.pause()
        }
    }

    override fun onEvents(player: Player, events: Player.Events) {
        ArticleAudioPlayback.publishPosition()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            ArticleAudioPlayback.mutableState.value.item?.also {
                // Stores position 0 for the finished URL before auto-advancing by one.
                ArticleAudioPlayback.local?.savePosition(it.url, 0)
            }
            ArticleAudioPlayback.advance(1, auto = true)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val failed = ArticleAudioPlayback.mutableState.value.item
        // Only FTID sources qualify, and only when the add call succeeds for the key. A rejected
        // key falls through to the error message.
        if (failed != null &&
            AudioQueue.isFTID(failed.source.id) &&
            ArticleAudioPlayback.refreshRetried.add(failed.key)
        ) {
            Log.w("FTAudioAndroid", "playback.failed_refreshing source=${failed.key} code=${error.errorCode}")
            // Cancels any pending metadata refresh and invalidates the source before the same
            // index is resolved again with autoplay.
            ArticleAudioPlayback.metadataRefreshJob?.cancel()
            ArticleAudioPlayback.repository?.invalidate(failed.source)
            ArticleAudioPlayback.resolveFrom(
                ArticleAudioPlayback.mutableState.value.index,
                direction = 1,
                autoplay = true,
                initial = true,
            )
            // Skips the failure message while the retry is in progress.
            return
        }
        Log.w("FTAudioAndroid", "playback.failed code=${error.errorCode}")
        ArticleAudioPlayback.mutableState.value = ArticleAudioPlayback.mutableState.value.copy(
            message = "\u97f3\u9891\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u91cd\u8bd5\u6216\u5207\u6362\u4e0b\u4e00\u6761\u3002",
            playing = false,
        )
    }
}
