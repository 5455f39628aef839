/*
 * Wraps content in a centered Box and, while loading is true, draws a full-width claret linear
 * progress bar along its top edge.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.theme.OColor

@Composable
fun ProgressLayout(
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        content()

        // The bar is drawn after content so it sits on top of it in the Box; with no progress
        // value passed it runs indeterminately.
        if (loading) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.TopStart),
                color = OColor.claret,
            )
        }
    }
}
