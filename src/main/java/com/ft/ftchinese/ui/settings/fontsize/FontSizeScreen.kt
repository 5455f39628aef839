/*
 * Lists every FontSize as a selectable item in declaration order, marks the one equal to
 * currentFontSize, and passes any choice to onSelect unchanged.
 */
package com.ft.ftchinese.ui.settings.fontsize

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftchinese.model.enums.FontSize

/**
 * Every font size, each shown at its own size, with the current one selected.
 */
@Composable
fun FontSizeScreen(
    currentFontSize: FontSize,
    onSelect: (FontSize) -> Unit,
) {
    // selectableGroup marks the items as one group for accessibility services.
    Column(modifier = Modifier.fillMaxWidth().selectableGroup()) {
        FontSize.values().forEach { size ->
            FontSizeItem(
                fs = size,
                selected = size == currentFontSize,
                onSelect = onSelect,
            )
        }
    }
}
