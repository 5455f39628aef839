/*
 * Draws a pill-shaped search box for Compose screens. rememberSearchInputState builds a
 * SearchInputState from the current focus manager and keyboard controller. SearchTextField reads
 * that state's keyword and focus flag to lay itself out, and it passes edits, focus changes and
 * clear clicks back to the state. A grey hint shows behind the field while the keyword is empty.
 * The keyboard's search key calls onSubmit only when the keyword holds non-blank text.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.R

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun rememberSearchInputState(
    text: String = "",
    focusManager: FocusManager = LocalFocusManager.current,
    softwareKeyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current,
): SearchInputState {
    // Only text is a key here, so a new state, and with it a reset keyword, is built only when the
    // text argument changes. A new focus manager or keyboard controller alone keeps the old state.
    return remember(text) {
        SearchInputState(text, focusManager, softwareKeyboardController)
    }
}

@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    state: SearchInputState,
    onSubmit: () -> Unit
) {
    // The 56dp height less 8dp of padding top and bottom leaves a 40dp pill.
    // RoundedCornerShape(50) sets each corner to 50 percent, which fully rounds both ends. The
    // start padding drops from 16dp to 0dp while the field is focused.
    Surface(
        modifier = modifier
            .height(56.dp)
            .padding(start = if (state.isFocused) 0.dp else 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        shape = RoundedCornerShape(50),
        color = Color(0xFFF5F5F5)
    ) {
        // The Box stacks its children, so the hint is drawn under the Row that holds the text
        // field and the clear button.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.CenterStart
        ) {
            if (state.keyword.isEmpty()) {
                // The 24dp start padding matches the text field's own start padding, so the hint
                // lines up with where typed text begins.
                SearchHint(modifier = modifier.padding(start = 24.dp, end = 8.dp))
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the field take the width left over beside the clear button. The
                // focusRequester ties state.requestFocus to this field.
                BasicTextField(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .onFocusChanged(state::onFocusChanged)
                        .focusRequester(state.focusRequester)
                        .padding(start = 24.dp, top = 9.dp, end = 8.dp, bottom = 8.dp),
                    value = state.keyword,
                    onValueChange = state::onValueChange,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            if (state.keyword.isBlank()) {
                                // A keyword of only spaces, such as "  ", is not empty, so it
                                // hides the hint and shows the clear button. It is still blank,
                                // though, so pressing search does nothing.
                                return@KeyboardActions
                            }

                            onSubmit()
                        }
                    ),
                    singleLine = true
                )
                // The clear button appears only while the keyword has at least one character.
                if (state.keyword.isNotEmpty()) {
                    // After the value is cleared, focus is asked for through the shared
                    // focusRequester, which returns it to the text field.
                    IconButton(
                        onClick = {
                            state.onClearValue()
                            state.requestFocus()
                        },
                        content = {
                            Icon(
                                Icons.Outlined.Close,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun SearchHint(modifier: Modifier = Modifier) {
    // The Row first fills the whole Box, then applies the caller's modifier, so that padding
    // insets the text inside the full area.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.action_search),
            color = Color(0xFFBDBDBD)
        )
    }
}

@Preview
@Composable
fun PreviewSearchTextField() {
    // The preview uses default state with empty text and a submit callback that does nothing.
    SearchTextField(state = rememberSearchInputState(),) {}
}
