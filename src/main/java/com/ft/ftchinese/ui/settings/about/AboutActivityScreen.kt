/*
 * Lists the entries of legalPages as tappable rows, each showing its title and a right arrow. A
 * tap reports the entry's position in the list through onNavigate. LegalDocActivityScreen looks
 * the page up again by that position, so both screens rely on legalPages keeping the same order.
 */
package com.ft.ftchinese.ui.settings.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.model.content.legalPages
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.IconRightArrow
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun AboutActivityScreen(
    onNavigate: (index: Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // The index passed on is the zero-based list position, so the first row sends 0.
        legalPages.forEachIndexed { index, meta ->
            ClickableRow(
                onClick = { onNavigate(index)},
                contentPadding = PaddingValues(Dimens.dp16),
                endIcon = {
                    IconRightArrow()
                },
                content = {
                    Text(meta.title)
                }
            )
        }
    }
}

@Preview
@Composable
fun PreviewAboutScreen() {
    // The empty lambda ignores taps, since the preview has nowhere to navigate.
    AboutActivityScreen {

    }
}
