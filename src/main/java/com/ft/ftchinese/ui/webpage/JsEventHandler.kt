package com.ft.ftchinese.ui.webpage

import android.webkit.WebView
import com.ft.ftchinese.ui.web.WebViewCallback
import com.ft.ftchinese.ui.web.routeWebViewBridgeLink

/**
 * Routes the links a page opens through the bridge of [webView].
 */
internal class JsEventHandler(
    private val webView: WebView,
    private val callback: WebViewCallback,
) : (String) -> Unit {
    override fun invoke(link: String) {
        routeWebViewBridgeLink(webView, callback, link)
    }
}
