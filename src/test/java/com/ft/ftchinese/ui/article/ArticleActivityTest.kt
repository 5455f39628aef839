/*
 * Robolectric tests that drive ArticleActivity against a local stub API. Each test registers a
 * story's JSON at the teaser's path and launches the activity through the intent that
 * ArticleActivity.start builds. It then checks rendering by reading the HTML last handed to the
 * screen's WebView. The tests cover language and font settings, bilingual layout, which audio
 * plays, following a tag, the paywall, bookmarks, linked articles and swipe back. setUp points
 * HostConfig at the stub before any screen opens. The scenario field is set by open, read by page
 * and closed in tearDown, along with the stub and the saved app language.
 */
package com.ft.ftchinese.ui.article

import com.ft.ftchinese.goOnline
import android.os.Looper
import com.ft.ftchinese.repository.PreferenceRepository
import com.ft.ftchinese.store.FollowedTopics
import com.ft.ftchinese.ui.web.JS_INTERFACE_NAME
import com.ft.ftchinese.ui.web.JsInterface
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.AudioArticleSeeds
import com.ft.ftchinese.bindAudioService
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.waitForPlayback
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.store.SessionManager
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.putJsonObject
import org.threeten.bp.LocalDate
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.enums.FontSize
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.ui.subs.SubsActivity
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ApiStubServer
import stubs.AudioStubRoutes

@RunWith(AndroidJUnit4::class)
class ArticleActivityTest {
    /**
     * No content is set on this rule, so its waits and node lookups search the Compose tree of
     * whichever activity ActivityScenario has launched.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly started
     * stub, and tearDown closes it.
     */
    private val stub = ApiStubServer().start()
    private val stories = AudioStubRoutes(stub)
    /**
     * Stays null until open runs. tearDown's safe call therefore skips tests that never opened a
     * screen, and the audio test clears it after closing early.
     */
    private var scenario: ActivityScenario<ArticleActivity>? = null

    @Before
    fun setUp() {
        // This must happen before open, so the launched activity's requests go to the stub.
        HostConfig.server = stub.url
        goOnline(app)
    }

    @After
    fun tearDown() {
        scenario?.close()
        stub.close()
        // Only the language is cleared here, because the first test saves TRADITIONAL_TW and a
        // later test's Chinese rendering would otherwise differ.
        SettingStore.getInstance(app).clearAppLanguage()
    }

    /**
     * Publishes a story with both Chinese and English titles and two-paragraph bodies under the
     * teaser's path, then launches the activity. The more block runs after the default fields, so
     * tests use it to attach audio URLs or tags.
     */
    private fun open(teaser: Teaser, more: JsonObjectBuilder.() -> Unit = {}): ActivityScenario<ArticleActivity> {
        stories.putStory(teaser.jsApiPath, buildJsonObject {
            put("id", teaser.id)
            put("titleCN", "软件的未来")
            put("titleEN", "The future of software")
            put("bodyCN", "<p>软件信息第一段</p><p>第二段</p>")
            put("bodyEN", "<p>First paragraph</p><p>Second paragraph</p>")
            more()
        })
        // Callers start it from their screen; this context keeps the intent it is asked to start.
        var intent: Intent? = null
        // launch then uses exactly the intent start produced, so the extras start puts on it are
        // what the activity receives.
        ArticleActivity.start(object : ContextWrapper(app) {
            override fun startActivity(started: Intent) {
                intent = started
            }
        }, teaser)
        // Stored so that page and tearDown can reach the running activity.
        return ActivityScenario.launch<ArticleActivity>(intent).also { scenario = it }
    }

    /**
     * Returns the data of the last loadDataWithBaseURL call on the first WebView in the window. It
     * returns null when there is no WebView or nothing has been loaded yet. It must follow open,
     * because scenario!! throws otherwise.
     */
    private fun page(): String? {
        var html: String? = null
        scenario!!.onActivity { activity ->
            val webView = findWebView(activity.window.decorView)
            html = webView?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
        }
        return html
    }

    /**
     * A depth-first walk in child order that returns the first WebView it finds.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Re-reads the page until the predicate holds, for up to 20 seconds, then returns a fresh read
     * of the page.
     */
    private fun awaitPage(predicate: (String) -> Boolean): String {
        compose.waitUntil(timeoutMillis = 20_000) { page()?.let(predicate) == true }
        return page()!!
    }

    @Test
    fun showsTheStoryInTheChosenLanguageAndRerendersOnSwitch() {
        // Both settings are saved before open so that the first render already uses them. The
        // Biggest size is expected to appear as a 22px rule on .story-body.
        SettingStore.getInstance(app).saveAppLanguage(AppLanguage.TRADITIONAL_TW)
        SettingStore.getInstance(app).saveFontSize(FontSize.Biggest)
        // The teaser asks for English, so the first render must contain the English body and none
        // of the Chinese paragraphs.
        open(Teaser(id = "001", type = ArticleType.Story, language = Language.ENGLISH))

        val english = awaitPage { it.contains("First paragraph") }
        assertFalse(english.contains("第二段"))
        assertTrue(english.contains(".story-body { font-size: 22px; }"))
        // Opening the story records exactly one read entry, with id 001.
        assertEquals(listOf("001"), ArticleDb.getInstance(app).readDao().getAll().map { it.id })

        // Side by side: each English paragraph before its Chinese one, in Taiwan's script.
        compose.onNodeWithText("中英").performClick()
        // The traditional Taiwan form of the first Chinese paragraph appears only once the saved
        // TRADITIONAL_TW language is applied to the bilingual view.
        val bilingual = awaitPage { it.contains("軟體資訊第一段") }
        // These two index checks require interleaving: English paragraph one, then its Chinese
        // counterpart, then English paragraph two.
        assertTrue(bilingual.indexOf("First paragraph") < bilingual.indexOf("軟體資訊第一段"))
        assertTrue(bilingual.indexOf("軟體資訊第一段") < bilingual.indexOf("Second paragraph"))
    }

    @Test
    fun audioPlaysTheLanguageTheReaderChose() {
        // The returned URL is what the playing item's URL is compared against at the end.
        val english = stories.putWav("en")
        val service = bindAudioService(app)
        // English audio is for subscribers.
        val member = Membership(tier = Tier.STANDARD, expireDate = LocalDate.now().plusDays(30))
        SessionManager.getInstance(app).saveAccount(Account(id = "u1", membership = member))
        // Called after the member account is saved and before the screen opens.
        forgetViewModelFactory()
        // The story offers both a Chinese and an English audio URL, and it first renders in
        // Chinese.
        open(Teaser(id = "008", type = ArticleType.Story)) {
            putJsonObject("aiAudios") { put("ai_audio_c", stories.putWav("cn")); put("ai_audio_e", english) }
        }
        awaitPage { it.contains("软件信息第一段") }

        // The test waits for the English text before tapping audio, so that the language switch is
        // already in effect.
        compose.onNodeWithText("English").performClick()
        awaitPage { it.contains("First paragraph") }
        // The top bar's icons without a label: back, then audio.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("中英")) and !hasText("", substring = true))[1]
            .performClick()
        // Passes only once the player's item is the English file rather than the Chinese one.
        waitForPlayback(compose.mainClock) { ArticleAudioPlayback.state.value.item?.url == english }
        // Closed here and set to null so tearDown does not close it again. The service and the
        // audio seeds are then released explicitly.
        scenario!!.close().also { scenario = null }
        service.destroy()
        AudioArticleSeeds.clear()
    }

    @Test
    fun aFollowedTagIsListedAndTheSyncAddsItToTheInterests() {
        SessionManager.getInstance(app).saveAccount(Account(id = "u1"))
        forgetViewModelFactory()
        // The tags arrive as one comma-separated string, and the page marks each tag with a
        // data-tag attribute.
        open(Teaser(id = "009", type = ArticleType.Story)) { put("tags", "职场, management") }
        awaitPage { it.contains("data-tag=\"management\"") }

        scenario!!.onActivity {
            // Fetches the object registered on the WebView under JS_INTERFACE_NAME and calls
            // followTag directly, as page script would.
            val bridge = shadowOf(findWebView(it.window.decorView)!!).getJavascriptInterface(JS_INTERFACE_NAME) as JsInterface
            bridge.followTag("职场")
        }
        // Runs the work that followTag posted to the main looper before the followed topics are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("职场"), FollowedTopics.getInstance(app).load().map { it.tag })

        val preferences = PreferenceRepository(app)
        // Syncing for u1 must carry the locally followed tag into the stored interests, so they
        // end up holding exactly that one key.
        runBlocking { preferences.syncPendingFollowChanges("u1") }
        assertEquals(listOf("职场"), runBlocking { preferences.read().interests.map { it.key } })
    }

    @Test
    fun lockedStoryOffersThePaywallToAFreeReader() {
        // A Premium teaser opened with no account saved by this test.
        open(Teaser(id = "002", type = ArticleType.Premium))

        compose.waitUntil(timeoutMillis = 20_000) {
            compose.onAllNodesWithText("Subscribe now").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("This article is for Premium subscribers.").assertExists()
        // A null page means the locked body never reached a WebView.
        assertTrue(page() == null)

        compose.onNodeWithText("Subscribe now").performClick()
        scenario!!.onActivity {
            // Subscribe must start SubsActivity for a result, which shows up as the next activity
            // started for a result.
            val started = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(SubsActivity::class.java.name, started.component?.className)
        }
    }

    @Test
    fun bookmarkTogglesTheStarredState() {
        open(Teaser(id = "004", type = ArticleType.Story))
        awaitPage { it.contains("软件信息第一段") }
        // Bookmarks are looked up by id and the type string "story".
        val starred = ArticleDb.getInstance(app).starredDao()

        compose.onNodeWithContentDescription("Bookmark").performClick()
        // The write is asynchronous, so the test waits for the row and then checks the toast.
        compose.waitUntil(timeoutMillis = 5_000) { starred.exists("004", "story") }
        assertEquals("Added to bookmarks", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithContentDescription("Bookmark").performClick()
        // A second tap must remove the same row.
        compose.waitUntil(timeoutMillis = 5_000) { !starred.exists("004", "story") }
    }

    @Test
    fun linkedArticleOpensInTheSameScreenAndBackReturnsToTheFirst() {
        open(Teaser(id = "005", type = ArticleType.Story))
        awaitPage { it.contains("软件信息第一段") }
        // The second story is published only after the first has rendered, and it has Chinese
        // fields only.
        stories.putStory(Teaser(id = "006", type = ArticleType.Story).jsApiPath, buildJsonObject {
            put("id", "006")
            put("titleCN", "链接的文章")
            put("bodyCN", "<p>链接文章正文</p>")
        })
        lateinit var activity: ArticleActivity
        scenario!!.onActivity {
            activity = it
            val webView = findWebView(it.window.decorView)!!
            // A hand-built main-frame GET request with a gesture, pointing at the stub's story/006
            // path. A true return means the WebView client handled the link itself.
            val link = object : WebResourceRequest {
                override fun getUrl() = Uri.parse("${stub.url}/story/006")
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        }
        awaitPage { it.contains("链接文章正文") }
        // No activity was started, so the linked article loaded inside this same screen.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Swiping right after following a link goes back to the first article and leaves the
        // activity open.
        compose.onRoot().performTouchInput { swipeRight() }
        awaitPage { it.contains("软件信息第一段") }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun swipeBackLeavesTheScreen() {
        open(Teaser(id = "003", type = ArticleType.Story))
        awaitPage { it.contains("软件信息第一段") }
        lateinit var activity: ArticleActivity
        scenario!!.onActivity { activity = it }

        // With no linked article in the history, the same swipe finishes the activity, which is
        // checked once Compose is idle.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        assertTrue(activity.isFinishing)
    }
}
