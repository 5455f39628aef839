/*
 * Callback that forwards a play/pause tap to ArticleAudioPlayback.playPause.
 */
package com.ft.ftchinese.ui.article.audio

import com.ft.ftchinese.audio.ArticleAudioPlayback

internal class PlayPauseAction : () -> Unit {
    override fun invoke() {
        ArticleAudioPlayback.playPause()
    }
}
