/*
 * Runs SearchActivityScreen in a ComponentActivity against a stub holding two articles. Results
 * are read from the HTML last loaded into the screen's WebView, through Robolectric's shadow.
 * History is checked by reopening the screen: bumping generation re-keys the content, so
 * remembered state starts fresh while anything saved on the device remains. submit only types the
 * keyword and presses the IME action; search also waits until the page titled with that keyword
 * has loaded.
 */
package com.ft.ftchinese.ui.main.search

import com.ft.ftchinese.goOnline
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.ui.main.myft.hostedComposeRule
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
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SearchActivityScreenTest {
    /**
     * The activity rule is passed into hostedComposeRule so ComponentActivity is declared before
     * the rule launches it.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = hostedComposeRule(compose).first

    private lateinit var stub: ApiStubServer
    /**
     * This is Compose state, so changing it from the test recomposes setContent under a new key.
     */
    private var generation by mutableStateOf(0)
    private lateinit var scaffold: ScaffoldState

    @Before
    fun setUp() {
        // This runs before the content is set, so the screen starts out online.
        goOnline(compose.activity)
        stub = ApiStubServer().start()
        HostConfig.server = stub.url
        // Each article has a Chinese and an English title, and "climate" is expected to match only
        // the first.
        stub.addArticle(buildJsonObject { put("id", "001"); put("titleCN", "气候谈判"); put("titleEN", "Climate talks") })
        stub.addArticle(buildJsonObject { put("id", "002"); put("titleCN", "贸易战"); put("titleEN", "Trade war") })
        compose.setContent {
            // A new generation opens the screen afresh.
            key(generation) {
                scaffold = rememberScaffoldState()
                SearchActivityScreen(scaffoldState = scaffold, onBack = {})
            }
        }
    }

    @After
    fun tearDown() {
        stub.close()
    }

    /**
     * The search box is the only node that accepts text input.
     */
    private val field get() = compose.onNode(hasSetTextAction())

    /**
     * Excludes the search box, which may hold the same keyword as a history row.
     */
    private fun historyRow(keyword: String) = compose.onNode(hasText(keyword) and hasClickAction() and !hasSetTextAction())

    private fun historyShows(keyword: String) = compose.onAllNodes(hasText(keyword) and !hasSetTextAction())
        .fetchSemanticsNodes().isNotEmpty()

    private fun webView(): WebView? = find(compose.activity.window.decorView)

    /**
     * Walks the view tree depth-first and returns the first WebView found, or null when there is
     * none.
     */
    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Null until a WebView exists and has had data loaded with a base URL.
     */
    private fun loadedHtml(): String? = webView()?.let { shadowOf(it).lastLoadDataWithBaseURL }?.data

    private fun submit(keyword: String) {
        field.performTextInput(keyword)
        field.performImeAction()
    }

    private fun search(keyword: String) {
        submit(keyword)
        // The results page carries the keyword in its title tag, for example
        // "<title>climate</title>". That tag shows this search's page, and not an earlier one, has
        // loaded.
        compose.waitUntil(5000) { loadedHtml()?.contains("<title>$keyword</title>") == true }
    }

    @Test
    fun searchShowsResultsAndKeepsTheKeyword() {
        search("climate")
        val html = loadedHtml()!!
        assertTrue(html.contains("<a href=\"/story/001\">气候谈判</a>"))
        assertFalse(html.contains("贸易战"))
        // Relative links such as "/story/001" resolve against the stub's address.
        assertEquals(stub.url, shadowOf(webView()!!).lastLoadDataWithBaseURL.baseUrl)

        // The keyword is kept on the device: a screen opened afresh lists it.
        generation++
        compose.waitForIdle()
        assertTrue(historyShows("climate"))
    }

    @Test
    fun aKeywordWithoutResultsSaysSo() {
        submit("nothing")
        // The no-results message is a Compose node, not part of the WebView page.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("未找到搜索结果")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aFailedSearchTellsWhy() {
        // Closing the stub first makes the request fail, and the failure is reported through the
        // snackbar.
        stub.close()
        submit("climate")
        compose.waitUntil(5000) { scaffold.snackbarHostState.currentSnackbarData != null }
        assertEquals(
            compose.activity.getString(R.string.api_network_failure),
            scaffold.snackbarHostState.currentSnackbarData?.message,
        )
    }

    @Test
    fun choosingAKeywordFromHistorySearchesItAgain() {
        search("trade")
        // Reopening the screen between the two searches leaves "trade" only in the saved history.
        generation++
        compose.waitForIdle()
        search("climate")
        // Clicking the field after a search brings up the history list, where "trade" appears as a
        // row.
        field.performClick()
        compose.waitForIdle()
        historyRow("trade").performClick()
        compose.waitUntil(5000) { loadedHtml()?.contains("贸易战") == true }
    }

    @Test
    fun clearingEmptiesTheHistory() {
        search("climate")
        field.performClick()
        compose.waitForIdle()
        // The clickable node beside the history heading clears the entries.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("搜索历史"))).performClick()
        compose.waitForIdle()
        assertFalse(historyShows("climate"))

        // Reopening the screen afterwards shows the clearing was saved, not just hidden.
        generation++
        compose.waitForIdle()
        assertFalse(historyShows("climate"))
    }

    @Test
    fun aBlankKeywordIsNotSearched() {
        // The keyword is made of spaces only.
        submit("   ")
        compose.waitForIdle()
        // Nothing was submitted: the field keeps focus and no page loaded.
        field.assertIsFocused()
        // Either nothing was loaded or the loaded data is empty.
        assertNull(loadedHtml()?.takeIf { it.isNotEmpty() })
    }
}
