/*
 * Callback that asks the shared ArticleAudioPlayback object to dismiss its message.
 */
package com.ft.ftchinese.ui.article.audio

import com.ft.ftchinese.audio.ArticleAudioPlayback

internal class DismissMessage : () -> Unit {
    override fun invoke() {
        ArticleAudioPlayback.dismissMessage()
    }
}
