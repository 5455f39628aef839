/*
 * Shows one article as a clickable full-width card, with the headline in h6 and the standfirst
 * beneath it in body2. The whole card responds to the tap.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.theme.Dimens

/**
 * An article in a list: headline over standfirst; a blank standfirst is left out.
 */
@Composable
fun ArticleItem(
    headline: String,
    standfirst: String,
    onClick: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(Dimens.dp8)) {
            Text(text = headline, style = MaterialTheme.typography.h6)
            // isNotBlank also drops whitespace-only text, and the spacer goes with it, so a
            // headline-only card has no empty gap below.
            if (standfirst.isNotBlank()) {
                Spacer(modifier = Modifier.height(Dimens.dp4))
                Text(text = standfirst, style = MaterialTheme.typography.body2)
            }
        }
    }
}
