/*
 * Supplies preset Material button colors, padding and an outline border built around a teal
 * accent, with claret for a danger outline. Each composable passes its arguments to the matching
 * ButtonDefaults factory and derives the disabled color from the enabled one by lowering its
 * alpha, so a caller who overrides a color also gets a matching disabled shade.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor

object OButtonDefaults {
    // Define default padding for buttons
    val ContentPadding = PaddingValues(
        horizontal = Dimens.dp8,
        vertical = Dimens.dp4,
    )

    // Normal button colors.
    @Composable
    fun buttonColors(
        backgroundColor: Color = OColor.teal,
        contentColor: Color = OColor.white,
    ) = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = backgroundColor.copy(alpha = ContentAlpha.disabled),
    )

    // Outline button colors.
    @Composable
    fun outlineButtonColors(
        backgroundColor: Color = Color.Transparent,
        contentColor: Color = OColor.teal,
    ) = ButtonDefaults.outlinedButtonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledContentColor = contentColor.copy(alpha = ContentAlpha.disabled),
    )

    /**
     * Keeps Material's standard outlined border width so only the color differs from the default
     * outline; pair it with outlineButtonColors or outlineButtonDanger.
     */
    @Composable
    fun outlineBorder(
        color: Color = OColor.teal,
    ) = BorderStroke(ButtonDefaults.OutlinedBorderSize, color)

    /**
     * Same as outlineButtonColors except that content defaults to claret, and disabled content is
     * claret at disabled alpha.
     */
    @Composable
    fun outlineButtonDanger(
        backgroundColor: Color = Color.Transparent,
        contentColor: Color = OColor.claret,
    ) = ButtonDefaults.outlinedButtonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledContentColor = contentColor.copy(alpha = ContentAlpha.disabled),
    )

    /**
     * Disabled content uses a fixed 0.4 alpha, not ContentAlpha.disabled as in the other color
     * sets.
     */
    @Composable
    fun textButtonColors(
        backgroundColor: Color = Color.Transparent,
        contentColor: Color = OColor.teal,
    ) = ButtonDefaults.textButtonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledContentColor = contentColor.copy(alpha = 0.4f),
    )

    /**
     * Inverts the usual look: enabled is filled teal with white text, while disabled is
     * transparent with teal text, so a disabled button looks like an outline rather than a faded
     * fill.
     */
    @Composable
    fun selectButtonColors(
        backgroundColor: Color = OColor.teal,
        contentColor: Color = OColor.white,
        disabledBackgroundColor: Color = Color.Transparent,
        disabledContentColor: Color = OColor.teal,
    ) = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor,
    )
}
