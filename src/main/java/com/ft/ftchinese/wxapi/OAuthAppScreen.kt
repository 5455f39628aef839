package com.ft.ftchinese.wxapi

import com.ft.ftchinese.R

/**
 * Screens of the WeChat OAuth flow, each with its title.
 *
 * To find out the current screen from a navigation route:
 * val currentScreen = OAuthAppScreen.fromRoute(navBackStackEntry?.destination?.route)
 * A null route maps to [OAuth].
 */
enum class OAuthAppScreen(val titleId: Int) {
    OAuth(R.string.title_wx_login),
    EmailLink(R.string.title_link_wx);

    companion object {
        @JvmStatic
        fun fromRoute(route: String?): OAuthAppScreen {
            // Only the text before the first "/" counts, e.g. "EmailLink/x" gives EmailLink; a
            // route without "/" is used whole.
            val name = route?.substringBefore("/")
            // Unknown names throw, so each new screen needs a case here.
            return when(name) {
                null -> OAuth
                "OAuth" -> OAuth
                "EmailLink" -> EmailLink
                else -> throw IllegalArgumentException("Route $route is not recognized")
            }
        }
    }
}
