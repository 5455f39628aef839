/*
 * Callback that opens the speed menu by setting its shared flag to true.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState

internal class OpenSpeedMenu(
    private val speedOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        speedOpen.value = true
    }
}
