/*
 * Shows a heading with an optional clear button above a lazily built list of past keywords.
 * Tapping a keyword hands it back through onSelect, and clearing is left to the caller through
 * onClearHistory.
 */
package com.ft.ftchinese.ui.main.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.SubHeading2
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Keywords searched before, newest first; the delete icon clears them all.
 */
@Composable
fun KeywordHistoryList(
    modifier: Modifier = Modifier,
    history: List<String>,
    onClearHistory: () -> Unit,
    onSelect: (String) -> Unit,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the heading take all the width the icon leaves, which pushes the
            // delete button to the end of the row.
            SubHeading2(text = "搜索历史", modifier = Modifier.weight(1f))
            // With no history there is nothing to clear, so the button is left out.
            if (history.isNotEmpty()) {
                IconButton(onClick = onClearHistory, content = keywordHistoryDeleteIcon)
            }
        }
        LazyColumn {
            // Rows follow the order of the given list; this composable does no sorting of its own.
            items(history) { keyword ->
                ClickableRow(
                    onClick = { onSelect(keyword) },
                    contentPadding = PaddingValues(vertical = Dimens.dp8),
                ) {
                    Text(text = keyword)
                }
            }
        }
    }
}
