package com.ft.ftchinese.ui.web

import android.net.Uri
import android.util.Log
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.request.WxMiniParams
import com.ft.ftchinese.repository.HostConfig

private const val TAG = "AppLinkRouter"

/**
 * Where a link opened in a web page, an ad or the bridge leads.
 */
sealed class WvUrlEvent {
    // A page of the app's own site that names no screen: it loads in the web view.
    data class InPage(val url: String) : WvUrlEvent()
    data class Article(val teaser: Teaser) : WvUrlEvent()
    data class WxMiniProgram(val params: WxMiniParams) : WvUrlEvent()
    // Another site, a mail address or a phone number: handed to the app that opens it.
    data class External(val uri: Uri) : WvUrlEvent()
    // Any other scheme (javascript:, file:, intent:, …) is not opened.
    data class Unsupported(val url: String) : WvUrlEvent()
}

object AppLinkRouter {
    private val externalSchemes = listOf("http", "https", "mailto", "tel")

    fun resolve(url: String): WvUrlEvent {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (scheme !in externalSchemes) {
            return WvUrlEvent.Unsupported(url)
        }
        if (!uri.isHierarchical) {
            return WvUrlEvent.External(uri)
        }
        // A mini program is named by the query of any link: ?wxminiprogramid=…&wxminiprogrampath=…
        uri.getQueryParameter("wxminiprogramid")?.takeIf { it.isNotBlank() }?.let {
            return WvUrlEvent.WxMiniProgram(WxMiniParams(it, uri.getQueryParameter("wxminiprogrampath").orEmpty()))
        }
        if (HostConfig.trustedAuthOrigin(url) == null) {
            return WvUrlEvent.External(uri)
        }
        // On the app's own site an article lives at /{type}/{id}.
        val segments = uri.pathSegments
        val type = ArticleType.fromString(segments.getOrNull(0))
        if (type != null && segments.size == 2 && segments[1].isNotBlank()) {
            return WvUrlEvent.Article(Teaser(id = segments[1], type = type, isCreatedFromUrl = true))
        }
        return WvUrlEvent.InPage(url)
    }
}

fun logLinkRoute(source: String, event: WvUrlEvent) {
    Log.i(TAG, "link from $source routed to ${event::class.java.simpleName}")
}
