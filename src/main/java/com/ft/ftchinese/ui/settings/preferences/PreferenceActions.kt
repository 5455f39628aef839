/*
 * Renders pill-shaped preference buttons in two styles: filled claret with no border, or outlined
 * in the theme accent with a matching 1dp border. InterestFollowButton maps a followed flag onto
 * that style choice and picks the matching follow or unfollow label.
 */
package com.ft.ftchinese.ui.settings.preferences

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.OButtonDefaults
import com.ft.ftchinese.ui.theme.OColor

@Composable
fun PreferenceActionButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    filled: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The filled style uses the fixed claret regardless of theme, while the outlined style takes
    // the light- or dark-aware accent as its content colour.
    val colors = if (filled) {
        OButtonDefaults.buttonColors(
            backgroundColor = OColor.claret,
        )
    } else {
        OButtonDefaults.outlineButtonColors(
            contentColor = PreferenceActionDefaults.accent
        )
    }

    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        colors = colors,
        shape = RoundedCornerShape(24.dp),
        border = if (filled) {
            null
        } else {
            // The border colour comes from the same content colour as the text, so it changes
            // together with the enabled state.
            BorderStroke(
                width = 1.dp,
                color = colors.contentColor(enabled).value
            )
        },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp,
            disabledElevation = 0.dp,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(text = text)
    }
}

@Composable
fun InterestFollowButton(
    followed: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Followed interests show a filled button with a check and the unfollow text; unfollowed ones
    // show an outlined button with a plus and the follow text.
    PreferenceActionButton(
        text = if (followed) {
            "✓ " + stringResource(id = R.string.preference_unfollow)
        } else {
            "+ " + stringResource(id = R.string.preference_follow)
        },
        onClick = onClick,
        enabled = enabled,
        filled = followed,
    )
}
