/*
 * Supplies theme-aware colours for preference actions: each getter reads MaterialTheme at
 * composition, so it must be called from a composable, and returns a lighter claret or teal shade
 * on dark palettes.
 */
package com.ft.ftchinese.ui.settings.preferences

import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ft.ftchinese.ui.theme.OColor

internal object PreferenceActionDefaults {
    val accent: Color
        @Composable get() = if (MaterialTheme.colors.isLight) {
            OColor.claret
        } else {
            OColor.claret100
        }

    val link: Color
        @Composable get() = if (MaterialTheme.colors.isLight) {
            OColor.teal
        } else {
            OColor.teal80
        }

    /**
     * Only the cursor, focused border and focused label are recoloured with the link teal; every
     * other outlined-field colour stays at its default.
     */
    @Composable
    fun textFieldColors(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
        cursorColor = link,
        focusedBorderColor = link,
        focusedLabelColor = link,
    )
}
