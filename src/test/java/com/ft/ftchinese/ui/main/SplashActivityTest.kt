/*
 * Runs SplashActivity under Robolectric against an ApiStubServer and checks where the splash leads
 * by reading the next activity queued on the shadow application. Each test may first store terms
 * acceptance or schedule a launch ad on the stub, then launches the activity. The terms tests
 * start with nothing accepted. The ad tests accept first, so the splash moves on to the ad or to
 * main. Ads are tied to a calendar day, so scheduling uses LocalDate.now() rather than a fixed
 * day. Every launched scenario is collected so tearDown can close them all along with the stub.
 */
package com.ft.ftchinese.ui.main

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.ServiceAcceptance
import com.ft.ftchinese.ui.article.ArticleActivity
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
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
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SplashActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The server starts when the test instance is built, so each test gets its own server, and
     * tearDown closes it.
     */
    private val stub = ApiStubServer().start()
    private val launch = stub.launch
    private val app: Application
        get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // This runs before any test launches the activity, so the splash sees the stub's address.
        HostConfig.server = stub.url
    }

    /**
     * Holds every scenario that start() opens, including the second launch in the first test, so
     * tearDown can close them all.
     */
    private val scenarios = mutableListOf<ActivityScenario<SplashActivity>>()

    @After
    fun tearDown() {
        scenarios.forEach { it.close() }
        stub.close()
    }

    private fun start(): Activity {
        lateinit var activity: Activity
        // onActivity runs its block before launch returns, so activity is assigned by the time it
        // is returned; lateinit would throw otherwise.
        scenarios.add(ActivityScenario.launch(SplashActivity::class.java).onActivity { activity = it })
        return activity
    }

    private fun waitForText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForMain(): String? {
        // Peeking leaves the intent queued and the read below removes it. Each call therefore
        // consumes one started activity, and a later call sees the next one.
        rule.waitUntil(5_000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    private fun scheduleAd(title: String, day: LocalDate, link: String = "") = launch.addAd(buildJsonObject {
        put("title", title)
        put("imageUrl", "${stub.url}/ad.png")
        put("linkUrl", link)
        put("android", "yes")
        // BASIC_ISO_DATE writes the day as eight digits with no separators: year, then month, then
        // day.
        putJsonArray("scheduledOn") { add(JsonPrimitive(day.format(DateTimeFormatter.BASIC_ISO_DATE))) }
    })

    @Test
    fun firstRunShowsTermsAgreeingOpensMainAndTheNextStartSkipsTerms() {
        val first = start()
        waitForText("Agree")
        rule.onNodeWithText("Agree").performClick()

        // Acceptance is already stored when the click returns, before main has been observed.
        assertTrue(ServiceAcceptance.getInstance(app).isAccepted())
        assertEquals(MainActivity::class.java.name, waitForMain())
        assertTrue(first.isFinishing)

        // With acceptance stored, the second launch goes to main without the terms being clicked.
        val second = start()
        assertEquals(MainActivity::class.java.name, waitForMain())
        assertTrue(second.isFinishing)
    }

    @Test
    fun decliningTheTermsLeavesTheApp() {
        val activity = start()
        waitForText("Decline")
        rule.onNodeWithText("Decline").performClick()

        assertTrue(activity.isFinishing)
        assertFalse(ServiceAcceptance.getInstance(app).isAccepted())
        // Declining starts nothing, so the queue of started activities stays empty.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun todaysAdShowsWithACountdownAndSkipOpensMain() {
        ServiceAcceptance.getInstance(app).accept()
        scheduleAd("Spring sale", LocalDate.now())

        start()
        // The Skip label is matched as a substring because it may carry more text than the word
        // alone, such as the countdown.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Skip", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Spring sale")[0].assertIsDisplayed()
        // While the ad is showing, the splash has not yet started main.
        assertNull(shadowOf(app).nextStartedActivity)

        rule.onNodeWithText("Skip", substring = true).performClick()
        assertEquals(MainActivity::class.java.name, waitForMain())
    }

    @Test
    fun clickingTheAdOpensMainAndThenItsLink() {
        ServiceAcceptance.getInstance(app).accept()
        scheduleAd("Spring sale", LocalDate.now(), link = "${stub.url}/story/001")

        start()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Spring sale").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Spring sale")[0].performClick()

        // Clicking the ad starts two activities. waitForMain takes the first and the second read
        // takes the next. A set is used so the assertion does not depend on which comes first.
        val started = setOf(waitForMain(), shadowOf(app).nextStartedActivity?.component?.className)
        assertEquals(setOf(MainActivity::class.java.name, ArticleActivity::class.java.name), started)
    }

    @Test
    fun withoutAnAdForTodayTheSplashGoesStraightOn() {
        ServiceAcceptance.getInstance(app).accept()
        // The ad is scheduled seven days ahead, not today, so the splash goes straight to main and
        // the ad image is never composed.
        scheduleAd("Next week", LocalDate.now().plusDays(7))

        start()
        assertEquals(MainActivity::class.java.name, waitForMain())
        assertTrue(rule.onAllNodesWithContentDescription("Next week").fetchSemanticsNodes().isEmpty())
    }
}
