/*
 * Puts a web view on screen with JavaScript and DOM storage on, a bridge object under
 * JS_INTERFACE_NAME, and a client that sends main-frame navigations through AppLinkRouter. Bridge
 * links, teaser taps and tag follows all reach the same WebViewCallback. A screen that passes its
 * own callback therefore changes where every one of them leads. WebViewUnavailable is the text
 * shown instead when no web view can be made.
 */
package com.ft.ftchinese.ui.web

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewState

/**
 * A web view whose links and bridge go through the app's router.
 */
@Composable
fun FtcWebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    onWebViewCreated: (WebView) -> Unit = {},
    callback: WebViewCallback = rememberWebViewCallback(),
) {
    // Keyed on callback, like the client below, so both are built again together when the host
    // passes a new callback.
    val jsListener = rememberFtcJsEventListener(callback)
    val client = remember(callback) { FtcWebViewClient(callback) }

    WebView(
        state = state,
        modifier = modifier.fillMaxSize(),
        onCreated = { webView ->
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.addJavascriptInterface(
                JsInterface(jsListener) { link -> routeWebViewBridgeLink(webView, callback, link) },
                JS_INTERFACE_NAME,
            )
            onWebViewCreated(webView)
        },
        client = client,
    )
}

/**
 * Shown in place of a web page when the device's WebView can't be created.
 */
@Composable
fun WebViewUnavailable(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.webview_unavailable))
    }
}
