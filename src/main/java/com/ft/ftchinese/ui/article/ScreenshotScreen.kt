/*
 * Shows a saved screenshot of an article. screenshotScreen reads the id from the current route,
 * asks the screenshot state to load it, and draws the title and the image in a scrolling column,
 * each only once the state holds it.
 */
package com.ft.ftchinese.ui.article

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.ft.ftchinese.ui.article.screenshot.rememberScreenshotState
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The screenshot of an article, under the article's title.
 */
@Composable
fun screenshotScreen() {
    // With no id in the route, nothing is drawn.
    val id = routeId() ?: return
    val state = rememberScreenshotState()

    // Keyed on the id, so a new route id loads again while plain recompositions don't.
    LaunchedEffect(id) {
        state.loadImage(id)
    }

    Column(
        modifier = Modifier
            .padding(Dimens.dp16)
            .verticalScroll(rememberScrollState())
    ) {
        state.meta?.let {
            Text(text = it.title, style = MaterialTheme.typography.h6)
        }
        state.bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = state.meta?.title,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
