/*
 * Drives ArticleAudioPlayback end to end against a local stub API. Each test serves an article and
 * a WAV file from ApiStubServer, starts playback, and polls the shared playback state until the
 * expected item, position, message or download flag appears. ArticleAudioPlayback and HostConfig
 * are process-wide objects, so the service is created before each test and destroyed after it, and
 * the stub and the audio seeds are cleared. The tests cover audio lookup for stories and FT
 * content, queue steps built from reading history, offline downloads and their removal, refused
 * access, the cellular auto-next policy, an account change and a player handover.
 */
package com.ft.ftchinese.audio

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.store.SessionManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.ft.ftchinese.repository.HostConfig
import java.time.Duration
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.ApiStubServer
import stubs.AudioStubRoutes

@RunWith(AndroidJUnit4::class)
class ArticleAudioPlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The stub starts as soon as the test instance is built, so its url is ready when setUp runs.
     */
    private val stub = ApiStubServer().start()
    private val audio = AudioStubRoutes(stub)
    /**
     * A var because the offline test destroys this service and creates another mid-test.
     */
    private lateinit var service: ServiceController<ArticleAudioService>

    @Before
    fun setUp() {
        // Every API request the playback makes in this test now goes to the stub.
        HostConfig.server = stub.url
        // The policy ignores its first argument and returns the cellular setting, so moving on
        // after an item ends depends only on setCellularAutoNext.
        ArticleAudioPlayback.autoNextPolicy = { _, allowCellular -> allowCellular }
        // The last test reads player!! and scope!! without starting anything, so creating the
        // service must already give ArticleAudioPlayback a player.
        service = Robolectric.buildService(ArticleAudioService::class.java).create()
    }

    @After
    fun tearDown() {
        // The service is destroyed before the stub closes, and the seeds are cleared so nothing
        // carries over into the next test.
        service.destroy()
        stub.close()
        AudioArticleSeeds.clear()
    }

    // A story served with Chinese audio of its own.
    private fun story(id: String, type: ArticleType = ArticleType.Story): Pair<Teaser, String> {
        // The teaser's title differs from the served titleCN, so the assertion on 文章 shows the
        // title came from the loaded story.
        val teaser = Teaser(id = id, type = type, title = "Article $id")
        // putWav returns the URL the stub serves the audio at; the story JSON names it under
        // aiAudios.ai_audio_c.
        val url = audio.putWav(id)
        // Served at the teaser's jsApiPath, so the playback finds the story where it looks for it.
        audio.putStory(teaser.jsApiPath, buildJsonObject {
            put("id", id)
            put("titleCN", "文章 $id")
            putJsonObject("aiAudios") { put("ai_audio_c", url) }
        })
        return teaser to url
    }

    /**
     * Polls for up to ten seconds of real time. Each round runs 50 ms of queued main-looper work
     * so player and state callbacks fire, then sleeps 10 ms for background threads. On timeout the
     * failure message includes the current state.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        while (!condition()) {
            check(System.currentTimeMillis() - start < 10_000) { "Timed out; state ${ArticleAudioPlayback.state.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Getters, so each read sees the latest value rather than one captured when the test began.
     */
    private val state get() = ArticleAudioPlayback.state.value
    /**
     * Null when there is no player or the player has no item loaded.
     */
    private val playingUri get() = ArticleAudioPlayback.player?.currentMediaItem?.localConfiguration?.uri

    @Test
    fun startResolvesTheArticlesAudioAndPlaysItThroughTheService() {
        val (teaser, url) = story("001000001")
        ArticleAudioPlayback.start(teaser, light = true)

        // A position above zero shows the audio really played, not only that the item resolved.
        waitUntil { state.positionMs > 0 }
        assertEquals(url, state.item?.url)
        assertEquals("文章 001000001", state.item?.title)
        assertEquals(url, playingUri.toString())
        // The short test WAV may already have ended by the time this runs, so a position at or
        // past the duration also passes.
        assertTrue(state.playing || state.positionMs >= state.durationMs)
    }

    @Test
    fun anFtArticlesAudioComesFromThePlaylistMetadata() {
        // A Content teaser is not a story: its audio comes from playlist metadata keyed by type
        // and the upper-cased id, so the stub is seeded under that key.
        val teaser = Teaser(id = "6f1c1b2e-0a41-4c55-9a0e-2d1f3c4b5a69", type = ArticleType.Content, title = "FT")
        val url = audio.putWav("ft")
        audio.putAudio("content", teaser.id.uppercase(), chinese = url)
        ArticleAudioPlayback.start(teaser, light = true)

        waitUntil { state.item != null }
        assertEquals(url, state.item?.url)
        assertEquals(url, playingUri.toString())
    }

    @Test
    fun nextAndPreviousWalkTheQueueFromReadingHistory() {
        // Three stories, 002000001 to 002000003, in that order.
        val history = (1..3).map { story("00200000$it") }
        // Read last to first, so the history lists them newest first.
        history.reversed().forEach { ArticleDb.getInstance(app).readDao().insertOne(ReadArticle.fromTeaser(it.first)) }
        // Builds the queue from reading history starting at the first story; queueCount 3 below
        // shows that all three read articles joined it.
        ArticleAudioHandoff.queueFromHistory(app, history[0].first)
        ArticleAudioPlayback.start(history[0].first, light = true)
        // Waiting for loading to end as well means the next advance starts from a settled item.
        waitUntil { state.item?.url == history[0].second && !state.loading }
        assertEquals(3, state.queueCount)

        ArticleAudioPlayback.advance(1)
        waitUntil { state.item?.url == history[1].second && !state.loading }
        assertEquals(1, state.index)
        assertEquals(history[1].second, playingUri.toString())

        ArticleAudioPlayback.advance(-1)
        waitUntil { state.item?.url == history[0].second && !state.loading }
        // At index 0 a further step back stays put and reports that this is already the first
        // item.
        ArticleAudioPlayback.advance(-1)
        assertEquals("已经是第一条音频。", state.message)
    }

    @Test
    fun aDownloadIsSavedAndPlayedOffline() {
        val (teaser, url) = story("001000003")
        ArticleAudioPlayback.start(teaser, light = true)
        // The download is asked for only once the item is known and its document has finished
        // loading.
        waitUntil { state.item != null && !state.documentLoading }
        ArticleAudioPlayback.download()
        // A finished download is marked downloaded and no longer shows a progress percentage.
        waitUntil { state.downloaded && state.downloadPercent == null }
        assertNotNull(AudioLocalStore(app, "").audioFile(url))

        // Offline: a new service session finds the server gone and plays the saved file.
        service.destroy()
        // With the stub closed, only the saved copy can be played.
        stub.close()
        service = Robolectric.buildService(ArticleAudioService::class.java).create()
        ArticleAudioPlayback.start(teaser, light = true)
        waitUntil { state.positionMs > 0 }
        assertEquals(url, state.item?.url)
        // The item still reports the remote URL, but the player was given a file URI, so the local
        // copy played.
        assertEquals("file", playingUri?.scheme)
    }

    @Test
    fun clearingDownloadsRemovesThem() {
        val (teaser, url) = story("001000004")
        ArticleAudioPlayback.start(teaser, light = true)
        waitUntil { state.item != null && !state.documentLoading }
        ArticleAudioPlayback.download()
        waitUntil { state.downloaded && state.downloadPercent == null }

        // Clearing removes the saved file, resets the downloaded flag and brings the total
        // download size back to zero.
        ArticleAudioPlayback.clearDownloads()
        waitUntil { !state.downloaded }
        assertNull(AudioLocalStore(app, "").audioFile(url))
        assertEquals(0L, runBlocking { ArticleAudioPlayback.downloadSize() })
    }

    @Test
    fun anArticleTheReaderMayNotAccessIsRefused() {
        // A Premium story in the Chinese variant, which the reader in this test has no membership
        // to hear.
        val (teaser, _) = story("001000005", ArticleType.Premium)
        ArticleAudioPlayback.start(teaser.withLangVariant(Language.CHINESE), light = true)

        waitUntil { state.message != null }
        // Nothing is loaded: the state has no item and the player has no media item.
        assertNull(state.item)
        assertEquals("当前账户暂时无法收听这篇文章，请返回文章页查看访问权限。", state.message)
        assertEquals(0, ArticleAudioPlayback.player?.mediaItemCount)
    }

    @Test
    fun theNextItemPlaysWhenOneEndsOnlyWhereTheNetworkPolicyAllows() {
        val history = (1..2).map { story("00400000$it") }
        history.reversed().forEach { ArticleDb.getInstance(app).readDao().insertOne(ReadArticle.fromTeaser(it.first)) }
        ArticleAudioHandoff.queueFromHistory(app, history[0].first)
        ArticleAudioPlayback.start(history[0].first, light = true)
        // The first item ends and, with cellular auto-next not yet allowed, the policy from setUp
        // refuses to move on, so playback stays at index 0 and shows this message.
        waitUntil { state.message != null }
        assertEquals("已暂停连续播放，可在设置中允许使用移动网络续播。", state.message)
        assertEquals(0, state.index)

        // Allowing cellular and then pressing play moves on to the second item.
        ArticleAudioPlayback.setCellularAutoNext(true)
        ArticleAudioPlayback.playPause()
        waitUntil { state.index == 1 && state.positionMs > 0 }
        assertEquals(history[1].second, playingUri.toString())
    }

    @Test
    fun aChangedAccountEndsTheSession() {
        val (teaser, _) = story("001000006")
        ArticleAudioPlayback.start(teaser, light = true)
        waitUntil { state.positionMs > 0 }

        // Saving a different account ends the session: its id is cleared, the player goes back to
        // idle, and the reader is told to reopen the audio from the article page.
        SessionManager.getInstance(app).saveAccount(Account(id = "reader-2"))
        waitUntil { state.sessionId.isEmpty() }
        assertEquals("账户或订阅状态已变化，请返回文章页重新打开音频。", state.message)
        assertEquals(Player.STATE_IDLE, ArticleAudioPlayback.player?.playbackState)
    }

    @Test
    fun aNewerPlayerAttachedBeforeTheOlderDetachesTakesOverAlone() {
        // The service from setUp has already attached this player and its ticker scope.
        val older = ArticleAudioPlayback.player!!
        val olderTicker = ArticleAudioPlayback.scope!!
        val newer = ExoPlayer.Builder(app).build()
        ArticleAudioPlayback.attach(app, newer) {}
        // Attaching a second player cancels the first player's ticker scope.
        assertFalse(olderTicker.isActive)

        // The older player reaching its end no longer advances the session.
        older.setMediaItem(MediaItem.fromUri(story("001000007").second))
        older.prepare()
        older.play()
        waitUntil { older.playbackState == Player.STATE_ENDED }
        assertNull(state.message)

        // The older player's late detach leaves the newer one attached.
        ArticleAudioPlayback.detach(older)
        assertEquals(newer, ArticleAudioPlayback.player)
        ArticleAudioPlayback.detach(newer)
        // The test built this player itself, so it releases it after detaching.
        newer.release()
    }
}
