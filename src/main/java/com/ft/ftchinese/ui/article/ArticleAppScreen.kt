package com.ft.ftchinese.ui.article

/**
 * The screens of the article activity; each name is the prefix of its route in ArticleNavHostContent.
 */
enum class ArticleAppScreen {
    Story,
    Screenshot,
    Audio,
}
