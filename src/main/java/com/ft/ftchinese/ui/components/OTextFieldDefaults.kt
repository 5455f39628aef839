/*
 * Gives outlined text fields a teal cursor, focused border and focused label, leaving every other
 * color at the Material default.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.material.ContentAlpha
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import com.ft.ftchinese.ui.theme.OColor

object OTextFieldDefaults {
    @Composable
    fun outlineTextFieldColors() = TextFieldDefaults.outlinedTextFieldColors(
        cursorColor = OColor.teal,
        focusedBorderColor = OColor.teal.copy(alpha = ContentAlpha.high),
        focusedLabelColor = OColor.teal,
    )
}
