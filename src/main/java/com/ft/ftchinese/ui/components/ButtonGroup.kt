/*
 * Draws a horizontal row of selectable buttons inside a thin teal border with the theme's small
 * shape. A preview fills it with two equal-width buttons, one selected and one not.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ft.ftchinese.ui.theme.OColor

@Composable
fun ButtonGroupLayout(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // Modifier order matters. Putting selectableGroup first makes the row one selection group. The
    // 2dp padding comes after the border, so it sits inside it. The caller's modifier is chained
    // last with then, so it adds to the border rather than replacing it.
    Row(
        modifier = Modifier
            .selectableGroup()
            .border(1.dp, OColor.teal, MaterialTheme.shapes.small)
            .padding(2.dp)
            .then(modifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Content runs in RowScope, which is what lets the buttons call weight.
        content()
    }
}

@Composable
fun PreviewButtonGroup() {
    ButtonGroupLayout() {
        // Both buttons use weight(1f), so they split the row width evenly.
        KVTextButton(modifier = Modifier
            .wrapContentHeight()
            .weight(1f),
            border = null,
            selected = true,
            content = {
                KVText(text = "Button")
            }
        )
        KVTextButton(modifier = Modifier
            .wrapContentHeight()
            .weight(1f),
            selected = false,
            border = null,
            onClick = { },
            content = {
                KVText(text = "Button")
            }
        )
    }
}
