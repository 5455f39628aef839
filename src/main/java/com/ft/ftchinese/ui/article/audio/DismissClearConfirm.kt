/*
 * Dismiss handler that only hides the clear-downloads prompt and leaves the downloads untouched.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState

internal class DismissClearConfirm(
    private val clearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clearConfirm.value = false
    }
}
