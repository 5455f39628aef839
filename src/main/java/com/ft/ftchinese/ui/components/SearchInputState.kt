/*
 * Keeps a search field's keyword and focus as Compose state, with writes allowed only through its
 * methods, so the field reads and updates a single source. The focus methods also show or hide the
 * soft keyboard.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * The keyword typed in a SearchTextField and whether the field has focus.
 */
class SearchInputState(
    text: String,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) {
    var keyword by mutableStateOf(text)
        private set

    var isFocused by mutableStateOf(false)
        private set

    /**
     * Must be attached to the text field before requestFocus is called.
     */
    val focusRequester = FocusRequester()

    fun onValueChange(value: String) {
        keyword = value
    }

    fun onClearValue() {
        keyword = ""
    }

    fun onFocusChanged(state: FocusState) {
        isFocused = state.isFocused
    }

    /**
     * keyboardController may be null. In that case only focus changes, and the keyboard is left as
     * it is.
     */
    fun requestFocus() {
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    fun clearFocus() {
        focusManager.clearFocus()
        keyboardController?.hide()
    }
}
