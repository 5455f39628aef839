/*
 * Callback that passes -15000 to ArticleAudioPlayback.seekBy to jump backward.
 */
package com.ft.ftchinese.ui.article.audio

import com.ft.ftchinese.audio.ArticleAudioPlayback

internal object SeekBackward : () -> Unit {
    override fun invoke() {
        ArticleAudioPlayback.seekBy(-15000L)
    }
}
