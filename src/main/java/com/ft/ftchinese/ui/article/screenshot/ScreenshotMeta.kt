package com.ft.ftchinese.ui.article.screenshot

import android.net.Uri

/**
 * A screenshot of an article: where the image is kept and the article's title.
 */
data class ScreenshotMeta(
    val imageUri: Uri,
    val title: String,
)
