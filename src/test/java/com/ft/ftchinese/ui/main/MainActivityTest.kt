/*
 * Robolectric tests of MainActivity against the stub API. They cover bottom tabs showing channels
 * rendered from stub teasers, the launch-time release notice, and whether the chat bot opens based
 * on membership. start saves an account on the device, registers the same JSON on the stub and
 * launches the activity. Channel content is checked by searching every WebView in the window for
 * the text it last loaded. scenario is set by start and closed in tearDown.
 */
package com.ft.ftchinese.ui.main

import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.goOnline
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.ui.webpage.ChatBotActivity
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = ApiStubServer().start()
    /**
     * The stub's launch routes, which hold channel teasers and record reported read durations.
     */
    private val launch = stub.launch
    /**
     * The application is fetched again on each access.
     */
    private val app: Application
        get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        goOnline(app)
        forgetViewModelFactory()
    }

    /**
     * Assigned by start, which every test here calls before tearDown closes it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        scenario.close()
        stub.close()
    }

    // A reader signed in on the device whom the API knows.
    private fun start(account: Account): Activity {
        SessionManager.getInstance(app).saveAccount(account)
        // Encoded with the same marshaller and serializer, so the API's copy matches the saved one
        // field for field.
        stub.putAccount(account.id, marshaller.encodeToJsonElement(Account.serializer(), account).jsonObject)
        lateinit var activity: Activity
        // onActivity runs before launch's result is returned, so activity is set when start
        // returns it.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity
    }

    /**
     * Collects every WebView, since several channel pages can exist in the window at once.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun pageShown(activity: Activity, text: String) = webViews(activity.window.decorView).any {
        shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(text) == true
    }

    @Test
    fun bottomTabsShowTheirChannelsRenderedFromTheApi() {
        // Teasers are keyed by channel name, one each for news_home and english_bilingual.
        launch.addTeaser("news_home", buildJsonObject {
            put("id", "001"); put("type", "story"); put("title", "Markets rally")
        })
        launch.addTeaser("english_bilingual", buildJsonObject {
            put("id", "002"); put("type", "story"); put("title", "Learn words")
        })
        val activity = start(Account(id = "u1"))

        rule.onNodeWithText("Home").assertIsDisplayed()
        rule.onNodeWithText("China").assertIsDisplayed()
        rule.waitUntil(5_000) { pageShown(activity, "Markets rally") }

        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Bilingual").assertIsDisplayed()
        // After switching to the English tab no node says Home, so the news sub-tabs are gone.
        assertEquals(0, rule.onAllNodesWithText("Home").fetchSemanticsNodes().size)
        rule.waitUntil(5_000) { pageShown(activity, "Learn words") }
        // Leaving the news page reported how long it was read.
        rule.waitUntil(5_000) { launch.readDurations.any { it["channel"]?.jsonPrimitive?.content == "news_home" } }

        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("Latest").assertIsDisplayed()
    }

    @Test
    fun aNewerReleaseFoundOnLaunchIsNotifiedAndItsTapOpensTheReleaseScreen() {
        // The stub advertises release 2.0 with version code 2 and an APK URL on the stub.
        stub.settings.latestRelease = buildJsonObject {
            put("versionName", "2.0"); put("versionCode", 2); put("apkUrl", "${stub.url}/apk/reader-2.0.apk")
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // With the check off, waiting 500 ms and idling the looper must still produce no
        // notification.
        SettingStore.getInstance(app).checkReleaseOnLaunch = false
        start(Account(id = "u1"))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)
        scenario.close()

        // With the check on, a second launch must post a notification.
        SettingStore.getInstance(app).checkReleaseOnLaunch = true
        start(Account(id = "u1"))
        // The check answers on the main looper, which waiting on compose alone doesn't run.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); notifications.allNotifications.isNotEmpty() }
        // single() requires exactly one notification. Its content intent is launched to show the
        // release screen with version 2.0.
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        ActivityScenario.launch<Activity>(tap).use {
            val found = app.getString(R.string.found_new_release, "2.0")
            rule.waitUntil(5_000) { rule.onAllNodesWithText(found).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun chatBotOpensForActiveSubscribers() {
        // A STANDARD membership expiring in 30 days counts as active, so tapping the ChatBot node
        // starts ChatBotActivity.
        val active = Membership(tier = Tier.STANDARD, expireDate = LocalDate.now().plusDays(30))
        start(Account(id = "u1", membership = active))

        rule.onNodeWithTag("ChatBot").performClick()
        assertEquals(ChatBotActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun chatBotIsRefusedToOtherReaders() {
        // A PREMIUM membership that expired yesterday gets the subscriber-only message, and no
        // activity is started.
        val expired = Membership(tier = Tier.PREMIUM, expireDate = LocalDate.now().minusDays(1))
        start(Account(id = "u2", membership = expired))

        rule.onNodeWithTag("ChatBot").performClick()
        rule.onNodeWithText(app.getString(R.string.chat_subscriber_only)).assertIsDisplayed()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
