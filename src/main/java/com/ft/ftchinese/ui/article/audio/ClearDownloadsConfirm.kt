/*
 * Confirm handler for the clear-downloads prompt: it hides the prompt, then clears the downloads.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState
import com.ft.ftchinese.audio.ArticleAudioPlayback

internal class ClearDownloadsConfirm(
    private val clearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The prompt closes first, so it stays closed even if clearing throws.
        clearConfirm.value = false
        ArticleAudioPlayback.clearDownloads()
    }
}
