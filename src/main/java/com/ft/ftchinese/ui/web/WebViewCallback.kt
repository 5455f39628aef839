package com.ft.ftchinese.ui.web

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.ui.article.ArticleActivity
import com.ft.ftchinese.ui.util.ShareUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * Opens the screen a link names; an article by onArticle, which starts the article screen unless
 * the host shows it itself. A tag a page follows goes to onFollowTag.
 */
class WebViewCallback(
    private val context: Context,
    private val onArticle: (Teaser) -> Unit = { openArticle(context, it) },
    val onFollowTag: (String) -> Unit = {},
) {
    /**
     * True when the link was taken here; false leaves it to the web view, which loads it.
     */
    fun onOverrideUrlLoading(event: WvUrlEvent): Boolean {
        when (event) {
            is WvUrlEvent.InPage -> return false
            is WvUrlEvent.Article -> onArticle(event.teaser)
            is WvUrlEvent.WxMiniProgram -> ShareUtils.createWxApi(context).sendReq(
                WXLaunchMiniProgram.Req().apply {
                    userName = event.params.id
                    path = event.params.path
                    miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                }
            )
            is WvUrlEvent.External -> UrlHandler.openExternal(context, event.uri)
            is WvUrlEvent.Unsupported -> {}
        }
        return true
    }
}

/**
 * The article screen.
 */
internal fun openArticle(context: Context, teaser: Teaser) {
    ArticleActivity.start(context, teaser)
}

@Composable
fun rememberWebViewCallback(ctx: Context = LocalContext.current): WebViewCallback = remember(ctx) {
    WebViewCallback(ctx)
}
