/*
 * Returns the same prebuilt WebView on each call and ignores the given Context.
 */
package com.ft.ftchinese.ui.webpage

import android.content.Context
import android.webkit.WebView

internal class NativeWebViewFactory(
    private val nativeWebView: WebView,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return nativeWebView
    }
}
