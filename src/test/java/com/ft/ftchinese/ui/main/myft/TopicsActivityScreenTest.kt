/*
 * Composes TopicsActivityScreen over two topics saved in FollowedTopics and checks that
 * unfollowing one removes it from both the screen and the store.
 */
package com.ft.ftchinese.ui.main.myft

import android.app.Application
import androidx.compose.material.rememberScaffoldState
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.content.Following
import com.ft.ftchinese.store.FollowedTopics
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TopicsActivityScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val host = hostedComposeRule()

    @get:Rule
    val chain = host.first
    private val rule = host.second

    @Test
    fun unfollowingATopicRemovesIt() {
        val store = FollowedTopics.getInstance(app)
        store.save(Following("tag", "China", "follow"))
        store.save(Following("tag", "Economy", "follow"))
        rule.setContent { TopicsActivityScreen(rememberScaffoldState()) }

        // Firebase is not set up under test: the unsubscribe fails and the unfollow still holds.
        rule.onAllNodesWithText("Unfollow")[0].performClick()
        // The first Unfollow button belongs to "China", the first topic saved, so that row is
        // gone.
        rule.onNodeWithText("China").assertDoesNotExist()
        // The store reads back only the remaining tag, keeping it in sync with the screen.
        assertEquals(listOf("Economy"), store.load().map { it.tag })
    }
}
