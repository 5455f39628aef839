/*
 * Stores each drag position in shared state, where SeekOnDragEnd later reads it.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState

internal class DragUpdate(
    private val dragged: MutableState<Float?>,
) : (Float) -> Unit {
    override fun invoke(position: Float) {
        dragged.value = position
    }
}
