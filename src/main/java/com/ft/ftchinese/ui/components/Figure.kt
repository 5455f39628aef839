/*
 * Shows an image fetched from a URL with a caption beneath it, both centred horizontally inside a
 * full-width column.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ft.ftchinese.R

@Composable
fun Figure(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    imageSize: Dp = 128.dp,
    caption: String = ""
) {
    // The caller's modifier is chained after fillMaxWidth, so its padding or other modifiers apply
    // on top of the full-width column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image occupies a square of imageSize on each side (128 by 128 dp by default). Fit
        // scales the picture to fit inside that square while keeping its aspect ratio. The result
        // is clipped to 10 dp rounded corners, and the placeholder drawable is shown while the
        // image loads.
        AsyncImage(
            model = imageUrl,
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(imageSize)
                .clip(shape = RoundedCornerShape(10.dp)),
            placeholder = painterResource(R.drawable.ic_account_circle_black_24dp),
            contentScale = ContentScale.Fit
        )

        // The Text is emitted even when caption is left at its empty default.
        Text(
            text = caption,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.subtitle2
        )
    }
}
