/*
 * Saves the teaser through NavStore and hands the returned string to onArticle.
 */
package com.ft.ftchinese.ui.article.chl

import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.ui.article.NavStore

fun onClickTeaser(
    onArticle: (String) -> Unit,
    teaser: Teaser,
) {
    onArticle(NavStore.saveTeaser(teaser))
}
