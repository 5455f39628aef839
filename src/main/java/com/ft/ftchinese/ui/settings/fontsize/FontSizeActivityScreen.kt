/*
 * Passes the remembered setting state's current font size to the screen and sends each selection
 * back to that state.
 */
package com.ft.ftchinese.ui.settings.fontsize

import androidx.compose.runtime.Composable

@Composable
fun FontSizeActivityScreen() {
    val state = rememberSettingState()
    FontSizeScreen(
        currentFontSize = state.currentFontSize,
        onSelect = {
            state.onSelect(it)
        }
    )
}
