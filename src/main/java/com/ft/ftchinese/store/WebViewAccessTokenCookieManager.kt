package com.ft.ftchinese.store

import android.webkit.CookieManager
import android.webkit.WebView
import com.ft.ftchinese.repository.HostConfig

/**
 * Keeps the access-token cookie of the app's own origins in step with WebAccessTokenStore.
 * Other origins never get it.
 */
object WebViewAccessTokenCookieManager {
    private const val COOKIE_NAME = "accessToken"

    fun syncAccessToken(webView: WebView) {
        syncAccessTokenForUrl(webView, HostConfig.server)
    }

    fun syncAccessTokenForUrl(webView: WebView, url: String?) {
        val origin = url?.let { HostConfig.trustedAuthOrigin(it) } ?: return
        val token = WebAccessTokenStore.getInstance(webView.context).load()
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        // Without a token the cookie left from an earlier sign-in expires.
        cookies.setCookie(
            origin,
            if (token.isNullOrBlank()) "$COOKIE_NAME=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/" else "$COOKIE_NAME=$token; Path=/",
        )
        cookies.flush()
    }
}
