/*
 * Callback that passes -1 to the shared ArticleAudioPlayback.advance call.
 */
package com.ft.ftchinese.ui.article.audio

import com.ft.ftchinese.audio.ArticleAudioPlayback

internal object AdvanceBackward : () -> Unit {
    override fun invoke() {
        ArticleAudioPlayback.advance(-1)
    }
}
