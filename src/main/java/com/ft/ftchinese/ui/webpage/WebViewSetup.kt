/*
 * Configures a newly created WebView: JavaScript, image loading and DOM and database storage are
 * enabled for every URL. Only when shouldPrepareFtWebViewAuth accepts the URL are access-token
 * cookies synced and a JsInterface bridge registered.
 */
package com.ft.ftchinese.ui.webpage

import android.webkit.WebView
import com.ft.ftchinese.store.WebViewAccessTokenCookieManager
import com.ft.ftchinese.ui.web.FtcJsEventListener
import com.ft.ftchinese.ui.web.JS_INTERFACE_NAME
import com.ft.ftchinese.ui.web.JsInterface
import com.ft.ftchinese.ui.web.WebViewCallback

internal class WebViewSetup(
    private val url: String,
    private val jsListener: FtcJsEventListener,
    private val webViewCallback: WebViewCallback,
) : (WebView) -> Unit {
    override fun invoke(createdWebView: WebView) {
        createdWebView.settings.run {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
        }

        // Auth cookies and the JS bridge are only set up for FT pages.
        if (!shouldPrepareFtWebViewAuth(url)) {
            return
        }

        // Both cookie syncs run before the bridge is attached.
        WebViewAccessTokenCookieManager.syncAccessToken(createdWebView)
        WebViewAccessTokenCookieManager.syncAccessTokenForUrl(createdWebView, url)

        val jsInterface = JsInterface(
            jsListener,
            JsEventHandler(
                webView = createdWebView,
                callback = webViewCallback,
            ),
        )

        // Under the WebView API, scripts can see this interface only after the next page load
        // begins.
        createdWebView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME)
    }
}
