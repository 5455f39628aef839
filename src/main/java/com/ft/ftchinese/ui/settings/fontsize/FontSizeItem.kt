/*
 * Draws one font size choice as a selectable row, with a square checkbox and a label shown at that
 * size. The item keeps no state of its own: the caller passes in whether it is selected.
 */
package com.ft.ftchinese.ui.settings.fontsize

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.ft.ftchinese.model.enums.FontSize
import com.ft.ftchinese.ui.components.CheckVariant
import com.ft.ftchinese.ui.components.OCheckbox
import com.ft.ftchinese.ui.components.SelectableRow

/**
 * The row click and the checkbox change both report the same fs, so the caller alone decides which
 * size becomes selected.
 */
@Composable
fun FontSizeItem(
    fs: FontSize,
    selected: Boolean,
    onSelect: (FontSize) -> Unit,
) {
    SelectableRow(
        selected = selected,
        onClick = {
            onSelect(fs)
        },
        leading = {
            OCheckbox(
                checked = selected,
                onCheckedChange = {
                    onSelect(fs)
                },
                variant = CheckVariant.Square,
            )
        }
    ) {
        Text(
            text = stringResource(fs.stringId),
            style = TextStyle(
                fontSize = fs.size.sp,
                fontWeight = FontWeight.Normal,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Preview
@Composable
fun PreviewFontSizeItem() {
    FontSizeItem(
        fs = FontSize.Normal,
        selected = true,
        onSelect = {}
    )
}
