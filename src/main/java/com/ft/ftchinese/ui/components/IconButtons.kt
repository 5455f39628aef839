/*
 * Wraps caller content in a centered Box that responds to input. One composable fires a click
 * callback with a ripple, and the other toggles a checked value with a checkbox role. Both pass a
 * content alpha down through a composition local: the parent's alpha when enabled, and the
 * disabled alpha otherwise. Icons inside therefore dim without needing their own enabled
 * parameter.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * A clickable box centering its content, which is dimmed when disabled.
 */
@Composable
fun SlimIconButton(
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
        content: @Composable () -> Unit
) {
        // With enabled false, clickable ignores taps but the content is still drawn; the
        // interaction source is a parameter so callers can share or observe press state.
        Box(
                modifier = modifier
                        .clickable(
                                interactionSource = interactionSource,
                                indication = ripple(),
                                enabled = enabled,
                                role = Role.Button,
                                onClick = onClick
                        ),
                contentAlignment = Alignment.Center
        ) {
                // Keeping the inherited alpha, rather than forcing full opacity, lets a parent's
                // chosen emphasis pass through when enabled.
                val contentAlpha = if (enabled) {
                        LocalContentAlpha.current
                } else {
                        ContentAlpha.disabled
                }
                // Only composables inside content see the overridden alpha; siblings of this
                // button keep theirs.
                CompositionLocalProvider(LocalContentAlpha provides contentAlpha, content = content)
        }
}

@Composable
fun SlimIconToggleButton(
        checked: Boolean,
        onCheckedChange: ((Boolean) -> Unit),
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        content: @Composable () -> Unit
) {
        // toggleable calls onCheckedChange with the negated checked value, but nothing here stores
        // it, so the button stays in its old state unless the caller feeds that value back as
        // checked.
        Box(
                modifier = modifier.toggleable(
                        value = checked,
                        enabled = enabled,
                        role = Role.Checkbox,
                        onValueChange = onCheckedChange
                ),
                contentAlignment = Alignment.Center
        ) {
                // Same dimming rule as in SlimIconButton.
                val contentAlpha = if (enabled) {
                        LocalContentAlpha.current
                } else {
                        ContentAlpha.disabled
                }
                CompositionLocalProvider(LocalContentAlpha provides contentAlpha, content = content)
        }
}
