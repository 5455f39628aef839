/*
 * Checks the My FT article lists against rows written straight into ArticleDb. One test composes
 * the reading-history screen and follows a row into ArticleActivity. The other drives
 * MyArticleState directly, without any UI. The rule chain from hostedComposeRule is the registered
 * rule, and the compose rule inside it is used for the node queries.
 */
package com.ft.ftchinese.ui.main.myft

import android.app.Application
import androidx.compose.material.rememberScaffoldState
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.database.StarredArticle
import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.ui.article.ArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import kotlinx.coroutines.runBlocking
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MyArticlesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The first part of the pair is the chain registered below; the second is the compose rule it
     * wraps, so the compose rule runs inside the chain after the activity is declared.
     */
    private val host = hostedComposeRule()

    @get:Rule
    val chain = host.first
    private val rule = host.second

    // The lists are read from the database off the main thread.
    private fun awaitText(text: String) =
        rule.waitUntil(timeoutMillis = 20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun readArticleIsListedAndOpens() {
        // The teaser gives the stored row its id and type, and clicking the row must hand those
        // same values to ArticleActivity.
        val story = Story(id = "001", titleCN = "Read me").apply { teaser = Teaser("001", ArticleType.Premium) }
        ArticleDb.getInstance(app).readDao().insertOne(ReadArticle.fromStory(story))
        rule.setContent { ReadArticleActivityScreen(rememberScaffoldState()) }
        awaitText("Read me")

        rule.onNodeWithText("Read me").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component?.className)
        // Every extra is scanned for a Teaser, so the test does not rely on a key name.
        val teaser = started.extras!!.keySet().firstNotNullOf { started.extras!!.get(it) as? Teaser }
        assertEquals("001" to ArticleType.Premium, teaser.id to teaser.type)
    }

    @Test
    fun starringAndUnstarringChangesTheStarredList() {
        val dao = ArticleDb.getInstance(app).starredDao()
        dao.insertOne(StarredArticle("1", "story", title = "Kept"))
        dao.insertOne(StarredArticle("2", "story", title = "Dropped"))
        // Deleting "2" leaves only "Kept", which loadAllStarred must reflect.
        dao.delete("2", "story")
        // The state is built outside composition from a plain ScaffoldState and the application,
        // and runBlocking waits for the load to finish.
        val state = MyArticleState(ScaffoldState(DrawerState(DrawerValue.Closed), SnackbarHostState()), app)
        runBlocking { state.loadAllStarred() }
        assertEquals(listOf("Kept"), state.allStarred.map { it.title })
    }
}
