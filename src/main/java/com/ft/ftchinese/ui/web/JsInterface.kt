package com.ft.ftchinese.ui.web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.fetch.marshaller

/**
 * The global under which pages reach the bridge: `Android.openLink(url)`.
 */
const val JS_INTERFACE_NAME = "Android"

/**
 * What a page reports through the bridge beside the links it opens.
 */
interface FtcJsEventListener {
    fun onClickTeaser(teaser: Teaser)

    fun onFollowTag(tag: String)
}

@Composable
fun rememberFtcJsEventListener(
    callback: WebViewCallback = rememberWebViewCallback(),
): FtcJsEventListener = remember(callback) {
    object : FtcJsEventListener {
        override fun onClickTeaser(teaser: Teaser) {
            callback.onOverrideUrlLoading(WvUrlEvent.Article(teaser))
        }

        override fun onFollowTag(tag: String) = callback.onFollowTag(tag)
    }
}

/**
 * Bridge methods run on a WebView thread; each hands its event to the main thread.
 */
class JsInterface(
    private val listener: FtcJsEventListener,
    private val onBridgeLink: (String) -> Unit,
) {
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun openLink(url: String) {
        main.post { onBridgeLink(url) }
    }

    // A list page sends the teaser tapped as JSON; what doesn't decode is dropped.
    @JavascriptInterface
    fun onClickTeaser(json: String) {
        val teaser = runCatching { marshaller.decodeFromString(Teaser.serializer(), json) }.getOrNull() ?: return
        main.post { listener.onClickTeaser(teaser) }
    }

    // A story page's tag the reader follows.
    @JavascriptInterface
    fun followTag(tag: String) {
        main.post { listener.onFollowTag(tag) }
    }
}

/**
 * A link a page opened through the bridge: screens it names open, a page of the app's own site
 * loads in the same web view.
 */
fun routeWebViewBridgeLink(webView: WebView, callback: WebViewCallback, link: String) {
    val event = AppLinkRouter.resolve(link)
    logLinkRoute("bridge", event)
    if (!callback.onOverrideUrlLoading(event)) {
        webView.loadUrl(link)
    }
}
