/*
 * Turns the suspending ModalBottomSheetState.show() into a plain () -> Unit callback by launching
 * it on the given coroutine scope.
 */
package com.ft.ftchinese.ui.test

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ShowBottomSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
): () -> Unit {
    override fun invoke() {
        scope.launch {
            state.show()
        }
    }
}
