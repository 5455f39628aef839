/*
 * Renders an audio article's HTML in a WebView driven by the native playback service. The page's
 * own media playback is suppressed, its seek requests come back through a JavaScript bridge, and
 * the native position highlights the matching transcript segment. AudioArticleWebView builds one
 * WebView per document id and loads the HTML from audioDocumentHtml, which injects the bridge.
 * Whenever the position or ended state changes, it runs the script from audioHighlightScript. Both
 * scripts carry the document id as a trace, so a page ignores playback that belongs to another
 * document.
 */
package com.ft.ftchinese.ui.article.audio

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView

import com.ft.ftchinese.R
import com.ft.ftchinese.audio.AUDIO_LOG_TAG
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.AudioDocument
import com.ft.ftchinese.store.WebViewAccessTokenCookieManager

import org.json.JSONObject

@Composable
fun AudioArticleWebView(document: AudioDocument, positionMs: Long, ended: Boolean) {
    val context = LocalContext.current
    // Keyed on document.id, so a new document gets a fresh WebView. Any exception during
    // construction or setup becomes null, and the fallback text is shown instead.
    val webView = remember(document.id) {
        runCatching {
            WebView(context).apply {
                isVerticalScrollBarEnabled = true
                // Per-WebView flag, so the scroll log line is written at most once for each page.
                var reportedScroll = false
                setOnScrollChangeListener { _, _, scrollY, _, previousY ->
                    if (!reportedScroll && scrollY != previousY) {
                        reportedScroll = true
                        Log.d(AUDIO_LOG_TAG, "webview.scrolled document=${document.id}")
                    }
                }
                // Keep the parent from intercepting drags while the page is touched.
                setOnTouchListener { view, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN,
                        MotionEvent.ACTION_MOVE -> view.parent?.requestDisallowInterceptTouchEvent(true)
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> view.parent?.requestDisallowInterceptTouchEvent(false)
                        else -> return@setOnTouchListener false
                    }
                    // Returning false leaves every event to the WebView's own handling, so the
                    // page still scrolls normally.
                    false
                }
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.allowFileAccess = false
                settings.allowContentAccess = false
                settings.mediaPlaybackRequiresUserGesture = true
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                WebViewAccessTokenCookieManager.syncAccessTokenForUrl(this, document.baseUrl)
                addJavascriptInterface(object {
                    @JavascriptInterface
                    fun seek(trace: String, seconds: Double) {
                        // Rejects NaN, infinities, negative values and anything above 604,800
                        // seconds.
                        if (!seconds.isFinite() || seconds < 0 || seconds > 604_800) return
                        Handler(Looper.getMainLooper()).post {
                            val current = ArticleAudioPlayback.state.value.document
                            // Seeks only if the native player is still on the document named by
                            // trace, so a page for another document cannot move playback. For
                            // example, 12.5 seconds becomes seekTo(12500) and then play.
                            if (current?.id == trace) {
                                ArticleAudioPlayback.seekTo((seconds * 1_000).toLong())
                                ArticleAudioPlayback.play()
                            }
                        }
                    }
                }, "FTNativeAudio")
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): Boolean {
                        // Subframe and resource navigations load normally; only top-level
                        // navigations are intercepted.
                        if (request?.isForMainFrame != true) return false
                        val url = request.url
                        val raw = url.toString()
                        if (raw.substringBefore('#') == document.baseUrl.substringBefore('#') &&
                            url.fragment != null
                        ) return false
                        // http(s) links open in another activity, and a failure to start one is
                        // swallowed. Any other scheme is dropped, and returning true keeps the
                        // WebView on the article.
                        if (url.scheme in listOf("https", "http")) {
                            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, url)) }
                        }
                        return true
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        Log.d(AUDIO_LOG_TAG, "webview.ready document=${document.id}")
                        // Diagnostic only: it logs the page's scroll height, viewport and overflow
                        // styles once loading finishes.
                        view?.evaluateJavascript(
                            """
                            (function(){var e=document.scrollingElement||document.documentElement;
                            return JSON.stringify({height:e.scrollHeight,viewport:innerHeight,
                            overflowY:getComputedStyle(e).overflowY,touchAction:getComputedStyle(e).touchAction});})();
                            """.trimIndent()
                        ) { metrics ->
                            Log.d(AUDIO_LOG_TAG, "webview.scroll_metrics document=${document.id} metrics=$metrics")
                        }
                    }
                }
                // Loading with baseUrl lets relative links and the fragment comparison above
                // resolve against the article's address.
                loadDataWithBaseURL(
                    document.baseUrl,
                    audioDocumentHtml(document),
                    "text/html",
                    "UTF-8",
                    null,
                )
            }
        }.getOrNull()
    } ?: run {
        // The early return means no AndroidView, effects or cleanup run when the WebView could not
        // be created.
        Text(stringResource(R.string.audio_document_failed))
        return
    }

    // Keyed like the WebView, so a new document's WebView replaces the old one on screen.
    key(document.id) { AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize()) }
    // Re-runs on every change of positionMs or ended, but does nothing unless the native player is
    // on this document.
    LaunchedEffect(document.id, positionMs, ended) {
        val current = ArticleAudioPlayback.state.value.document
        if (current?.id == document.id) {
            webView.evaluateJavascript(
                audioHighlightScript(document.id, positionMs, ended),
                null
            )
        }
    }
    // Keyed on the WebView instance, so the old one is torn down when the document changes or the
    // composable leaves. The bridge is removed and the page blanked before destroy.
    DisposableEffect(webView) {
        onDispose {
            webView.stopLoading()
            webView.removeJavascriptInterface("FTNativeAudio")
            webView.loadUrl("about:blank")
            webView.destroy()
        }
    }
}

fun audioDocumentHtml(document: AudioDocument): String {
    val articleHtml = document.html
    // quote yields a quoted, escaped JSON string that is embedded directly as a JavaScript string
    // literal in both scripts.
    val trace = JSONObject.quote(document.id)
    val bridge = """
        <script>
        (function(){
            document.documentElement.setAttribute('data-ftc-audio-document',$trace);
            // Suppress webpage playback so the native service is the only audio source.
            HTMLMediaElement.prototype.play=function(){return Promise.resolve();};
            document.addEventListener('play',function(e){if(e.target && e.target.pause)e.target.pause();},true);
            var noop={postMessage:function(){}};
            var handlers={audioData:noop,listen:noop,seekAudio:{postMessage:function(seconds){
                if(typeof seconds==='number' && isFinite(seconds))FTNativeAudio.seek($trace,seconds);
            }},scrollTo:{postMessage:function(y){if(typeof y==='number' && isFinite(y))window.scrollTo(0,y);}}};
            window.webkit=window.webkit||{};
            window.webkit.messageHandlers=typeof Proxy==='function'?new Proxy(handlers,{get:function(t,k){return t[k]||noop;}}):handlers;
        })();
        </script>
        <style>audio,#audio-placeholder,.audio-controls{display:none!important;}html{overflow-y:auto!important;overscroll-behavior-y:auto;}body{overscroll-behavior-y:auto;}</style>
    """.trimIndent()
    // The bridge goes straight after the opening head tag, ahead of the page's own head scripts.
    // For "<head lang=x>", the insertion index is one past its '>'. Without a head tag, the
    // fragment is wrapped in a minimal document.
    val head = Regex("<head\\b[^>]*>", RegexOption.IGNORE_CASE).find(articleHtml)
    return if (head != null) {
        articleHtml.replaceRange(head.range.last + 1, head.range.last + 1, bridge)
    } else {
        """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">$bridge</head><body>$articleHtml</body></html>"""
    }
}

/**
 * The script bails out if the page's trace differs. If ended, it calls audioEnded only on the
 * first ended pass. Otherwise it builds a timeline from window.audioData.text, sorting segment
 * start times and caching them until that array object changes. A binary search then finds the
 * last start at or before the position; starts [0, 4.2, 9] at 5.0 pick index 1. The highlight is
 * skipped when that span is already highlighted or absent from the page.
 */
fun audioHighlightScript(documentId: String, positionMs: Long, ended: Boolean): String {
    val trace = JSONObject.quote(documentId)
    // A negative position is clamped to zero. 65,300 ms becomes 65.3, written into the script as a
    // number literal.
    val seconds = positionMs.coerceAtLeast(0) / 1_000.0
    return """
    (function(){
        if(document.documentElement.getAttribute('data-ftc-audio-document')!==$trace)return;
        if($ended){if(!window.__ftcAudioEnded && typeof audioEnded==='function')audioEnded();window.__ftcAudioEnded=true;window.__ftcAudioSpan='';return;}
        window.__ftcAudioEnded=false;
        var data=window.audioData && window.audioData.text;
        if(!Array.isArray(data)||typeof window.showHightlight!=='function')return;
        if(window.__ftcAudioTimelineSource!==data){
            window.__ftcAudioTimelineSource=data;var timeline=[];
            data.forEach(function(block,k){if(Array.isArray(block))block.forEach(function(segment,l){
                var t=segment && segment.start;
                if(typeof t==='number' && isFinite(t) && t>=0)timeline.push({t:t,k:k,l:l});
            });});
            timeline.sort(function(a,b){return a.t-b.t;});window.__ftcAudioTimeline=timeline;window.__ftcAudioSpan='';
        }
        var a=window.__ftcAudioTimeline,seconds=$seconds,lo=0,hi=a.length-1,best=-1;
        while(lo<=hi){var mid=(lo+hi)>>1;if(a[mid].t<=seconds){best=mid;lo=mid+1;}else hi=mid-1;}
        if(best<0)return;var entry=a[best],id='span-'+entry.k+'-'+entry.l;
        if(window.__ftcAudioSpan===id||!document.getElementById(id))return;
        window.__ftcAudioSpan=id;showHightlight(entry.k,entry.l);
    })();
""".trimIndent()
}
