/*
 * Wraps Material's Button, OutlinedButton and TextButton with colours, borders and padding from
 * OButtonDefaults, so every screen draws buttons from one set of styles. Most variants take a
 * plain text label. KVTextButton takes row content and swaps its colours by selection state, which
 * lets a group of them act as a set of choices.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R

/**
 * A filled button whose size is left to the caller's modifier, using the shared content padding.
 */
@Composable
fun PrimaryButton(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = OButtonDefaults.buttonColors(),
        contentPadding = OButtonDefaults.ContentPadding,
    ) {
        Text(text = label)
    }
}

/**
 * The outlined counterpart of PrimaryButton, with the same padding and the shared outline border.
 */
@Composable
fun SecondaryButton(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        border = OButtonDefaults.outlineBorder(),
        colors = OButtonDefaults.outlineButtonColors(),
        contentPadding = OButtonDefaults.ContentPadding,
    ) {
        Text(text = label)
    }
}

/**
 * A primary button spanning the full width, labelled Save unless told otherwise.
 */
@Composable
fun PrimaryBlockButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String = stringResource(id = R.string.btn_save),
) {
    // fillMaxWidth is chained after the caller's modifier, so a block button always spans its
    // parent. Unlike the other variants, it keeps Button's default content padding.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        colors = OButtonDefaults.buttonColors(),
    ) {
        Text(text = text)
    }
}

/**
 * colors can be overridden, for example to draw the text in another tint.
 */
@Composable
fun PlainTextButton(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = OButtonDefaults.textButtonColors(),
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
    ) {
        Text(text = text)
    }
}

/**
 * One choice of a ButtonGroupLayout: filled teal when selected, outlined otherwise.
 */
@Composable
fun KVTextButton(
    modifier: Modifier = Modifier,
    selected: Boolean,
    onClick: () -> Unit = {},
    border: BorderStroke? = OButtonDefaults.outlineBorder(),
    content: @Composable RowScope.() -> Unit,
) {
    // Uses a filled Button in both states and swaps only the colours, so its size does not change
    // when the selection does. Passing a null border removes the outline.
    Button(
        onClick = onClick,
        modifier = modifier,
        border = border,
        colors = if (selected) OButtonDefaults.buttonColors() else OButtonDefaults.outlineButtonColors(),
        contentPadding = OButtonDefaults.ContentPadding,
        content = content,
    )
}
