/*
 * Provides layouts for list rows. ClickableRow lays out a start slot, a middle that takes the
 * remaining width, and an end slot in one tappable row. SelectableRow marks its row as a radio
 * choice for accessibility services. OCheckbox shows checked and unchecked states by switching
 * between two images from CheckVariant instead of tinting one.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import com.ft.ftchinese.ui.theme.Dimens

/**
 * A full-width row: startIcon, the content taking the space left, then endIcon.
 */
@Composable
fun ClickableRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(Dimens.zero),
    startIcon: @Composable () -> Unit = {},
    endIcon: @Composable () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    // clickable comes before padding, so the padded area also takes taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        startIcon()
        // weight(1f) gives the content all the width the icons leave, which pushes endIcon to the
        // right edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        endIcon()
    }
}

/**
 * One choice of a single-selection list; leading usually holds an OCheckbox.
 */
@Composable
fun SelectableRow(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    // selectable with Role.RadioButton tells accessibility services this is one choice among
    // several. Clearing the other choices is up to the caller, through selected.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .padding(Dimens.dp8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()
        Spacer(modifier = Modifier.width(Dimens.dp8))
        content()
    }
}

@Composable
fun OCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    variant: CheckVariant = CheckVariant.Square,
) {
    // Reports the new value through onCheckedChange but keeps no state of its own, so the caller
    // must store checked for the image to change.
    IconToggleButton(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
    ) {
        // variant picks the image pair, and CheckVariant.Square is the default.
        Icon(
            painter = painterResource(id = if (checked) variant.selectedIcon else variant.unselectedIcon),
            contentDescription = null,
            // The checked and unchecked images carry their own colours.
            tint = Color.Unspecified,
        )
    }
}
