/*
 * Two Compose tests for the audio UI. The first hosts AudioScreen against a stub story whose only
 * audio is a Chinese WAV, with the audio service bound. It waits until playback advances, then
 * destroys the host activity and expects the session and player queue to be empty. The second
 * swaps the document shown by AudioArticleWebView through Compose state and checks which HTML the
 * WebView last loaded.
 */
package com.ft.ftchinese.ui.article

import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.core.view.allViews
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.AudioDocument
import com.ft.ftchinese.bindAudioService
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.ui.article.audio.AudioArticleWebView
import com.ft.ftchinese.ui.main.myft.hostedComposeRule
import com.ft.ftchinese.waitForPlayback
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer
import stubs.AudioStubRoutes

@RunWith(AndroidJUnit4::class)
class AudioScreenTest {
    /**
     * Not a rule on its own: hostedComposeRule is given this rule, and the first element of its
     * result is the registered one.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = hostedComposeRule(compose).first

    /**
     * Started for every test but used only by the first, and closed after each test.
     */
    private val stub = ApiStubServer().start()

    @After
    fun tearDown() = stub.close()

    @Test
    fun theScreenConnectsToTheServicePlaysAndStopsOnExit() {
        HostConfig.server = stub.url
        val audio = AudioStubRoutes(stub)
        val teaser = Teaser(id = "003000001", type = ArticleType.Story, title = "Screen")
        val url = audio.putWav("screen")
        audio.putStory(teaser.jsApiPath, buildJsonObject {
            put("id", teaser.id)
            putJsonObject("aiAudios") { put("ai_audio_c", url) }
        })
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val service = bindAudioService(app)

        compose.setContent { AudioScreen(teaser, onBack = {}) }
        // A position above zero shows playback actually advanced, not just that an item was
        // queued.
        waitForPlayback(compose.mainClock) { ArticleAudioPlayback.state.value.positionMs > 0 }
        assertEquals(url, ArticleAudioPlayback.state.value.item?.url)

        // Destroying the host activity, then idling the main looper so posted cleanup runs, must
        // leave an empty session id and no media items.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", ArticleAudioPlayback.state.value.sessionId)
        assertEquals(0, ArticleAudioPlayback.player?.mediaItemCount ?: 0)
        service.destroy()
    }

    @Test
    fun aNewDocumentInTheSamePlaceIsShown() {
        // Held in Compose state, so assigning a new document recomposes the same
        // AudioArticleWebView call site.
        var document by mutableStateOf(AudioDocument("first", "https://www.example.com/first", "<p>First</p>"))
        compose.setContent { AudioArticleWebView(document, positionMs = 0, ended = false) }
        compose.waitForIdle()
        document = AudioDocument("second", "https://www.example.com/second", "<p>Second</p>")
        compose.waitForIdle()

        // single() fails unless exactly one WebView remains, and that one must have last loaded
        // the second document.
        val shown = compose.activity.window.decorView.allViews.filterIsInstance<WebView>().single()
        assertTrue(shadowOf(shown).lastLoadDataWithBaseURL.data.contains("<p>Second</p>"))
    }
}
