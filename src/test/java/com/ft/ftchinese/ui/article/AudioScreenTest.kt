package com.ft.ftchinese.ui.article

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.ArticleAudioService
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.ui.main.myft.hostedComposeRule
import java.time.Duration
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer
import stubs.AudioStubRoutes

@RunWith(AndroidJUnit4::class)
class AudioScreenTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = hostedComposeRule(compose).first

    private val stub = ApiStubServer().start()

    @After
    fun tearDown() = stub.close()

    private fun waitUntil(condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        while (!condition()) {
            check(System.currentTimeMillis() - start < 10_000) { "Timed out; state ${ArticleAudioPlayback.state.value}" }
            compose.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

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
        val bind = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, ArticleAudioService::class.java)
        val service = Robolectric.buildService(ArticleAudioService::class.java, bind).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ArticleAudioService::class.java),
            service.get().onBind(bind),
        )

        compose.setContent { AudioScreen(teaser, onBack = {}) }
        waitUntil { ArticleAudioPlayback.state.value.positionMs > 0 }
        assertEquals(url, ArticleAudioPlayback.state.value.item?.url)

        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", ArticleAudioPlayback.state.value.sessionId)
        assertEquals(0, ArticleAudioPlayback.player?.mediaItemCount ?: 0)
        service.destroy()
    }
}
