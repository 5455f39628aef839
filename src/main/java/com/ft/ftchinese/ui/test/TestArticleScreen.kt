/*
 * Opens the article screen for one fixed premium Chinese teaser. The teaser is registered with
 * NavStore first, and every action that would leave the screen gets an empty handler.
 */
package com.ft.ftchinese.ui.test

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.ui.article.NavStore
import com.ft.ftchinese.ui.article.content.ArticleActivityScreen

@Composable
fun TestArticleScreen(
    entry: NavBackStackEntry,
    scaffoldState: ScaffoldState,
) {
    val teaser = Teaser(
        id = "001096336",
        type = ArticleType.Premium,
        title = "我们为何工作得如此辛苦？",
        tags = "工作生活平衡,职场,劳工权益,四天工作制,生产率,management,career",
        isCreatedFromUrl = false,
        hideAd = false,
        language = Language.CHINESE,
    )
    // saveTeaser returns the parameters that ArticleActivityScreen takes as its first page, so the
    // teaser is stored before the screen is built.
    val navParams = NavStore.saveTeaser(teaser)

    ArticleActivityScreen(
        firstPage = navParams,
        scaffoldState = scaffoldState,
        onOpenMyFt = {},
        onLinkArticle = {},
        onFollowTag = {},
        onOpenPurchaseScreen = {},
        onOpenNotificationSetting = {}
    )
}
