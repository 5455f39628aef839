/*
 * Drag-end handler that seeks to the last dragged position, if there is one, then clears it.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState
import com.ft.ftchinese.audio.ArticleAudioPlayback

internal class SeekOnDragEnd(
    private val dragged: MutableState<Float?>,
) : () -> Unit {
    override fun invoke() {
        // toLong truncates the Float, so 1234.9 seeks to 1234; a null value skips the seek.
        dragged.value?.let { ArticleAudioPlayback.seekTo(it.toLong()) }
        dragged.value = null
    }
}
