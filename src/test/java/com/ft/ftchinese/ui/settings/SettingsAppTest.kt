/*
 * Launches SettingsActivity with account "u1" stored both locally and on the ApiStubServer, and
 * drives its screens through visible string resources. Server-side preferences are read back with
 * PreferenceRepository and local choices with SettingStore. Each test therefore checks both what
 * is shown and what was stored. waitFor turns a timeout into an AssertionError carrying the whole
 * semantics tree.
 */
package com.ft.ftchinese.ui.settings

import com.ft.ftchinese.goOnline
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.legalPages
import com.ft.ftchinese.model.enums.FontSize
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.repository.PreferenceRepository
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.store.SettingStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SettingsAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = ApiStubServer().start()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Lazy, so the repository is built only when a test first reads or writes through it.
     */
    private val repo by lazy { PreferenceRepository(ctx) }

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        SessionManager.getInstance(ctx).saveAccount(Account(id = "u1"))
        // The session check on launch finds the account on the server.
        stub.putAccount("u1", buildJsonObject { put("id", "u1") })
        // Marks the context online once the account is in place on both sides.
        goOnline(ctx)
    }

    @After
    fun tearDown() = stub.close()

    /**
     * Formats a string resource with its arguments, as found_new_release takes the version name.
     */
    private fun text(id: Int, vararg args: Any) = ctx.getString(id, *args)

    private fun launch(intent: Intent = Intent(ctx, SettingsActivity::class.java)) =
        ActivityScenario.launch<SettingsActivity>(intent)

    private fun waitFor(text: String) = try {
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        // Int.MAX_VALUE removes the depth limit, so the message lists every node that was on
        // screen when the wait ran out.
        throw AssertionError("Not shown: $text\n" + rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    }

    /**
     * Rows lower in the list are scrolled into view before they are clicked.
     */
    private fun open(titleId: Int) = rule.onNodeWithText(text(titleId)).performScrollTo().performClick()

    /**
     * Reads the stored preferences from the server and keeps only the interest keys.
     */
    private fun serverInterests() = runBlocking { repo.read().interests.map { it.key } }

    private fun release(code: Long, name: String) = buildJsonObject {
        put("versionName", name)
        put("versionCode", code)
        // For release(2, "2.0") the download path ends in "/apk/reader-2.0.apk".
        put("apkUrl", "${stub.url}/apk/reader-$name.apk")
    }

    @Test
    fun overviewRowsOpenTheirScreens() {
        val scenario = launch()
        mapOf(
            R.string.title_font_size to text(R.string.font_size_biggest),
            R.string.pref_language to text(R.string.preference_language_note),
            R.string.preference_manage_interests to "+ " + text(R.string.preference_add),
            R.string.pref_theme to text(R.string.app_theme_dark),
            R.string.fcm_setting_title to text(R.string.fcm_start_checking),
            R.string.pref_check_new_version to text(R.string.release_check_on_launch),
            R.string.title_about_us to legalPages[0].title,
        ).forEach { (title, content) ->
            open(title)
            // Each row title maps to a text only its own screen shows. After waiting for that
            // text, a back press must bring the settings title back.
            waitFor(content)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText(text(R.string.title_settings)).assertIsDisplayed()
        }

        // A legal document opens from About in its own close bar, in place of the toolbar.
        open(R.string.title_about_us)
        rule.onNodeWithText(legalPages[0].title).performClick()
        // The About title leaving the screen shows that the legal page has taken the toolbar's
        // place.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text(R.string.title_about_us)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(legalPages[0].title).assertIsDisplayed()
    }

    @Test
    fun pushCheckAnswersThatThisDeviceCannotReachIt() {
        launch()
        open(R.string.fcm_setting_title)
        rule.onNodeWithText(text(R.string.fcm_start_checking)).performClick()
        // Under Robolectric the check ends with the inaccessible message.
        waitFor(text(R.string.fcm_inaccessible))
    }

    @Test
    fun followingAndUnfollowingAnInterestIsSavedAndSurvivesAReload() {
        val scenario = launch()
        open(R.string.preference_manage_interests)
        waitFor(text(R.string.preference_no_interests))
        rule.onNodeWithText("+ " + text(R.string.preference_add)).performClick()
        waitFor("中国")
        rule.onAllNodesWithText("+ " + text(R.string.preference_follow))[0].performClick()
        // The row is labelled "中国" while the key saved on the server is "China".
        rule.waitUntil(5_000) { serverInterests() == listOf("China") }
        rule.onNodeWithText(text(R.string.preference_close)).performClick()

        // Recreating rebuilds the activity, so the followed interest shown next comes from saved
        // data.
        scenario.recreate()
        waitFor("中国")
        rule.onNodeWithText("✓ " + text(R.string.preference_unfollow)).performClick()
        waitFor(text(R.string.preference_no_interests))
        // Unfollowing also empties the interests on the server.
        assertEquals(emptyList<String>(), serverInterests())
    }

    @Test
    fun savingOverAStaleRevisionIsReported() {
        launch()
        open(R.string.preference_manage_interests)
        waitFor(text(R.string.preference_no_interests))
        // Another device saves in the meantime.
        runBlocking { repo.updateLanguage(repo.read(), "zh-HK") }

        rule.onNodeWithText("+ " + text(R.string.preference_add)).performClick()
        waitFor("中国")
        rule.onAllNodesWithText("+ " + text(R.string.preference_follow))[0].performClick()
        // The screen still holds the copy it loaded before the other save, and following over it
        // is refused with this message.
        waitFor(text(R.string.preference_save_failed))
        // The refused save leaves the server interests as they were.
        assertEquals(emptyList<String>(), serverInterests())
    }

    @Test
    fun choosingTheServerLanguageSavesIt() {
        launch()
        open(R.string.pref_language)
        waitFor("繁體中文（台灣）")
        rule.onNodeWithText("繁體中文（台灣）").performClick()
        // The wait covers the save; the local setting becomes TRADITIONAL_TW and the server
        // language becomes "zh-TW".
        rule.waitUntil(5_000) { SettingStore.getInstance(ctx).loadAppLanguage() == AppLanguage.TRADITIONAL_TW }
        assertEquals("zh-TW", runBlocking { repo.read().language })
    }

    @Test
    fun fontSizeChoiceIsStoredAndShownSelected() {
        val scenario = launch()
        open(R.string.title_font_size)
        rule.onNodeWithText(text(R.string.font_size_biggest)).performClick()
        // Checked straight after the click, with no wait, so the store must be written at once.
        assertEquals(FontSize.Biggest, SettingStore.getInstance(ctx).loadFontSize())

        scenario.recreate()
        // After recreation, the selection shown comes from the stored FontSize.
        rule.onNodeWithText(text(R.string.font_size_biggest)).assertIsSelected()
    }

    @Test
    fun newerReleaseIsOfferedForDownloadAndNoneWhenUpToDate() {
        // Version code 2 is what the first check must offer as a new release.
        stub.settings.latestRelease = release(2, "2.0")
        launch()
        open(R.string.pref_check_new_version)
        waitFor(text(R.string.found_new_release, "2.0"))
        rule.onNodeWithText(text(R.string.btn_download_now)).performScrollTo().performClick()
        waitFor(text(R.string.btn_downloading))

        // Lowered to code 1 before checking again, so the second check reports that the current
        // release is already the latest.
        stub.settings.latestRelease = release(1, "1.0")
        rule.onNodeWithText(text(R.string.btn_ok)).performClick()
        rule.onNodeWithText(text(R.string.release_server_title)).performScrollTo().performClick()
        waitFor(text(R.string.already_latest_release))
        rule.onAllNodesWithText(text(R.string.btn_downloading)).fetchSemanticsNodes().let {
            // No downloading button remains from the earlier download.
            assertEquals(0, it.size)
        }
    }
}
