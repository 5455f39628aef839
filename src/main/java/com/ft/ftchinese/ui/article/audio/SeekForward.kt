/*
 * Callback that passes 15000 to ArticleAudioPlayback.seekBy to jump forward.
 */
package com.ft.ftchinese.ui.article.audio

import com.ft.ftchinese.audio.ArticleAudioPlayback

internal object SeekForward : () -> Unit {
    override fun invoke() {
        ArticleAudioPlayback.seekBy(15000L)
    }
}
