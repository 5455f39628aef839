/*
 * Shows a web page on a Compose screen through an Accompanist WebView, or a notice when no native
 * WebView can be built. Extra request headers go only with the first load: the custom client syncs
 * the access-token cookie each time a page starts, and after the first start it swaps the state's
 * content for the same URL with no headers. A chrome client feeds the fullscreen video state. That
 * state's custom view is overlaid in black, and a back press hides it while fullscreen is on.
 */
package com.ft.ftchinese.ui.webpage

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.WebViewAccessTokenCookieManager
import com.ft.ftchinese.ui.web.FtcWebViewClient
import com.ft.ftchinese.ui.web.FullscreenAccompanistChromeClient
import com.ft.ftchinese.ui.web.WebViewUnavailable
import com.ft.ftchinese.ui.web.rememberFtcJsEventListener
import com.ft.ftchinese.ui.web.rememberFullscreenVideoState
import com.ft.ftchinese.ui.web.rememberWebViewCallback
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

private const val TAG = "WebTabScreen"

@Composable
fun WebTabScreen(
    url: String,
    title: String = "",
    openInBrowser: Boolean = false,
    requestHeaders: Map<String, String> = emptyMap(),
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val wvState = rememberWebViewState(
        url = url,
        additionalHttpHeaders = requestHeaders,
    )
    // Starts true when no headers were given, so the clearing branch never runs. It is keyed on
    // url and headers, so a new page or a new header set resets it to false.
    val hasClearedOneTimeHeaders = remember(url, requestHeaders) {
        mutableStateOf(requestHeaders.isEmpty())
    }
    val jsBridge = rememberFtcJsEventListener()
    val webViewCallback = rememberWebViewCallback()
    val fullscreenVideoState = rememberFullscreenVideoState()

    // The native WebView may be missing or broken on some devices.
    val safeWebView = remember(context) {
        try {
            WebView(context)
        } catch (error: Exception) {
            Log.e(TAG, "Failed to create native WebView", error)
            // A null here makes the layout below show WebViewUnavailable rather than the web
            // content.
            null
        }
    }

    // Rebuilt when url, headers or callback change, so the captured requestHeaders and flag match
    // those the state was created with.
    val client = remember(url, requestHeaders, webViewCallback) {
        object : FtcWebViewClient(webViewCallback) {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                WebViewAccessTokenCookieManager.syncAccessTokenForUrl(view, url)
                // Extra headers are only sent with the first request; later loads drop them.
                if (!hasClearedOneTimeHeaders.value && requestHeaders.isNotEmpty()) {
                    // Set before the URL lookup, so if no URL can be found the headers are still
                    // treated as cleared and no second attempt is made.
                    hasClearedOneTimeHeaders.value = true
                    // Prefers the URL the page started with, then the state's current URL content;
                    // with neither, it returns without touching the content.
                    val targetUrl = url
                        ?: (wvState.content as? WebContent.Url)?.url
                        ?: return
                    // Keeps the same target but an empty header map, so loads driven by this state
                    // afterwards carry no extra headers.
                    wvState.content = WebContent.Url(targetUrl, emptyMap())
                }
            }
        }
    }

    val chromeClient = remember(fullscreenVideoState) {
        FullscreenAccompanistChromeClient(fullscreenVideoState)
    }

    // Passes the URL for opening in a browser only when openInBrowser is true, otherwise null.
    WebContentLayout(
        url = url.takeIf { openInBrowser },
        title = title,
        loading = wvState.isLoading,
        onClose = onClose,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            when (safeWebView) {
                null -> WebViewUnavailable(modifier = Modifier.fillMaxSize())
                else -> WebView(
                    state = wvState,
                    modifier = Modifier.fillMaxSize(),
                    captureBackPresses = true,
                    onCreated = WebViewSetup(url, jsBridge, webViewCallback),
                    client = client,
                    chromeClient = chromeClient,
                    factory = NativeWebViewFactory(safeWebView),
                )
            }

            // Drawn after the WebView in the same Box, so the fullscreen video view sits on top of
            // the page.
            fullscreenVideoState.customView?.let { customView ->
                AndroidView(
                    factory = DetachingViewFactory(customView),
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                )
            }
        }
    }

    BackHandler(enabled = fullscreenVideoState.isFullscreen) {
        fullscreenVideoState.hide()
    }

    DisposableEffect(fullscreenVideoState) {
        FullscreenVideoDisposable(fullscreenVideoState)
    }
}

internal fun shouldPrepareFtWebViewAuth(url: String): Boolean {
    // True only when HostConfig reports a trusted auth origin for this URL, that is, a non-null
    // result.
    return HostConfig.trustedAuthOrigin(url) != null
}
