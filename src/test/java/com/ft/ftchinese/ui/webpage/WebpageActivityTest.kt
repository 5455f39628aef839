/*
 * Launches WebpageActivity and ChatBotActivity under Robolectric against a local ApiStubServer and
 * inspects the WebView they show. open starts a page as the app does. launched then takes the
 * intent queued on the application, runs it through ActivityScenario and searches the window for
 * the WebView. Tests check the loaded URL, the access-token cookie and whether the JavaScript
 * bridge is attached. They also check where the bridge's openLink sends own-site, foreign and
 * script links, read from the activities queued on the application.
 */
package com.ft.ftchinese.ui.webpage

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.content.WebpageMeta
import com.ft.ftchinese.model.content.legalPages
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.WebAccessTokenStore
import com.ft.ftchinese.ui.article.ArticleActivity
import com.ft.ftchinese.ui.web.JS_INTERFACE_NAME
import com.ft.ftchinese.ui.web.JsInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class WebpageActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var stub: ApiStubServer

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        // Started per test and closed in tearDown, so each test's URLs point at a fresh server.
        stub = ApiStubServer().start()
        HostConfig.server = stub.url
    }

    @After
    fun tearDown() {
        stub.close()
    }

    // Opens the page as the app does and returns the web view it shows.
    private fun open(meta: WebpageMeta): WebView {
        WebpageActivity.start(app, meta)
        return launched(WebpageActivity::class.java)
    }

    // The compose rule keeps the progress bar's endless animation from running the looper forever.
    private fun launched(type: Class<out Activity>, intent: Intent = shadowOf(app).nextStartedActivity): WebView {
        var webView: WebView? = null
        // setClass makes the intent open the given type, which lets the chat bot test pass a plain
        // intent instead of one queued by start.
        val scenario = ActivityScenario.launch<Activity>(intent.setClass(app, type))
        compose.waitForIdle()
        scenario.onActivity {
            webView = findWebView(it.window.decorView)
        }
        // The !! fails the test if the activity's window holds no WebView.
        return webView!!
    }

    /**
     * Searches depth-first through view groups; the first WebView found wins.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pageOpensWithTheAccessTokenCookieOnlyForTrustedOrigins() {
        val cookies = CookieManager.getInstance()
        WebAccessTokenStore.getInstance(app).save("token-1")
        val terms = legalPages[1]

        val webView = open(terms)
        assertEquals(terms.url, shadowOf(webView).lastLoadedUrl)
        // The token saved above is set as an accessToken cookie for the page's own URL.
        assertEquals("accessToken=token-1", cookies.getCookie(terms.url))

        // A page of another site opened in the same web view gets no cookie.
        shadowOf(webView).webViewClient.onPageStarted(webView, "http://other.test/page", null)
        assertNull(cookies.getCookie("http://other.test/page"))


        // A foreign page opened directly still loads but gets no JavaScript bridge.
        val other = open(WebpageMeta("Elsewhere", "http://other.test/doc"))
        assertEquals("http://other.test/doc", shadowOf(other).lastLoadedUrl)
        assertNull(shadowOf(other).getJavascriptInterface(JS_INTERFACE_NAME))
    }

    @Test
    fun bridgeLinksOpenTheScreensTheyName() {
        val webView = open(WebpageMeta("Customer care", "${stub.url}/customer-care"))
        // The bridge is the object the activity registered under JS_INTERFACE_NAME; openLink is
        // called on it directly.
        val bridge = shadowOf(webView).getJavascriptInterface(JS_INTERFACE_NAME) as JsInterface

        // An article of the app's own site.
        bridge.openLink("${stub.url}/story/001")
        compose.waitForIdle()
        // nextStartedActivity takes the queued intent off the list, so each later check sees only
        // what the following links started.
        val article = shadowOf(app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, article.component?.className)
        // The article id is read from the teaser passed under extra_article_teaser.
        assertEquals("001", article.getParcelableExtra<Teaser>("extra_article_teaser")?.id)

        // Another page of the app's site loads in place.
        bridge.openLink("${stub.url}/chat")
        compose.waitForIdle()
        assertEquals("${stub.url}/chat", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(app).nextStartedActivity)

        // Another site goes to the browser; a script link goes nowhere.
        bridge.openLink("https://other.test/a")
        bridge.openLink("javascript:alert(1)")
        compose.waitForIdle()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://other.test/a", browser.dataString)
        // Null here shows the javascript link started nothing, and the next line shows the view
        // still holds the chat page.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("${stub.url}/chat", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun chatBotOpensTheChatPageOfTheServer() {
        val webView = launched(ChatBotActivity::class.java, Intent(app, ChatBotActivity::class.java))
        // Opened with a plain intent, the chat bot loads the stub's /chat page.
        assertEquals("${stub.url}/chat", shadowOf(webView).lastLoadedUrl)
    }
}
