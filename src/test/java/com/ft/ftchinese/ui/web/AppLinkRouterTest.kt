/*
 * Checks how AppLinkRouter.resolve sorts URLs into WvUrlEvent kinds once HostConfig.server names
 * the app's own site. The kinds covered are articles, in-page links, external links, unsupported
 * schemes and WeChat mini-program links.
 */
package com.ft.ftchinese.ui.web

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.request.WxMiniParams
import com.ft.ftchinese.repository.HostConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppLinkRouterTest {
    @Test
    fun linksResolveByOriginPathAndQuery() {
        // Links are judged against this origin, so it is set before any resolve call.
        HostConfig.server = "https://www.example.com"

        val article = AppLinkRouter.resolve("https://www.example.com/premium/42") as WvUrlEvent.Article
        assertEquals("42" to ArticleType.Premium, article.teaser.id to article.teaser.type)
        assertTrue(article.teaser.isCreatedFromUrl)
        // Only the app's own site names articles; elsewhere the same path is just another site.
        assertTrue(AppLinkRouter.resolve("https://example.org/story/1") is WvUrlEvent.External)
        // The extra comments segment keeps this own-site story path from becoming an article, so
        // it stays in the page.
        assertTrue(AppLinkRouter.resolve("https://www.example.com/story/1/comments") is WvUrlEvent.InPage)
        assertTrue(AppLinkRouter.resolve("mailto:help@example.com") is WvUrlEvent.External)
        assertTrue(AppLinkRouter.resolve("file:///etc/hosts") is WvUrlEvent.Unsupported)
        // The mini-program id and path are read from the query string, on a host that is not the
        // app's own.
        assertEquals(
            WvUrlEvent.WxMiniProgram(WxMiniParams("gh_1", "pages/index")),
            AppLinkRouter.resolve("https://ad.example.net/x?wxminiprogramid=gh_1&wxminiprogrampath=pages/index"),
        )
    }
}
