/*
 * Draws the launch ad supplied by the caller as a full-screen image, with a skip button over its
 * top-right corner. It keeps no state of its own, so the countdown number and what a tap or skip
 * does all come from the caller.
 */
package com.ft.ftchinese.ui.main.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.ft.ftchinese.model.splash.ScreenAd
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The launch ad over the whole screen, with a skip button that counts down. Nothing without an ad.
 */
@Composable
fun SplashScreen(
    splashShown: ScreenAd?,
    currentTime: Int,
    onSkip: () -> Unit,
    onSplashClick: (url: String) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        if (splashShown == null) {
            // Leaving the Box early keeps it empty but still full-size.
            return@Box
        }
        AsyncImage(
            model = splashShown.imageUrl,
            contentDescription = splashShown.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .clickable { onSplashClick(splashShown.linkUrl) },
        )
        // Declared after the image, the button draws above it and receives taps on its own area
        // first.
        TextButton(
            onClick = onSkip,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(Dimens.dp16)
                .background(Color.Black.copy(alpha = 0.5f), MaterialTheme.shapes.small),
        ) {
            Text("Skip $currentTime", color = Color.White)
        }
    }
}
