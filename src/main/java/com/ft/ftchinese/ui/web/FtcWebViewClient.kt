package com.ft.ftchinese.ui.web

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.accompanist.web.AccompanistWebViewClient

/**
 * Links a page follows go through the app's router; frames inside a page load where they are.
 */
open class FtcWebViewClient(
    private val callback: WebViewCallback,
) : AccompanistWebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request == null || !request.isForMainFrame) {
            return false
        }
        val event = AppLinkRouter.resolve(request.url.toString())
        logLinkRoute("webview", event)
        return callback.onOverrideUrlLoading(event)
    }
}
