/*
 * Shows a short checkout message in claret, centred and padded across the full width, and draws
 * nothing when the text is blank.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor

@Composable
fun CheckoutMessage(text: String) {
    // Empty or whitespace-only text, such as "  ", emits no Text, so its padding disappears too
    // and callers can pass an empty string to hide the message.
    if (text.isNotBlank()) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = Dimens.dp8),
            text = text,
            color = OColor.claret,
            style = MaterialTheme.typography.body2,
            textAlign = TextAlign.Center
        )
    }
}
