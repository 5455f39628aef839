/*
 * Exercises the My FT screen in two ways: logging in and out through a UserViewModel created in
 * the composition, and each row's navigation inside the full MainApp. Starts of other activities
 * are read from the shadow application's queue. Navigation inside MainApp is checked through the
 * titles on screen and undone with the back dispatcher captured during composition.
 */
package com.ft.ftchinese.ui.main.myft

import android.app.Application
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.model.content.WebpageMeta
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.auth.AuthActivity
import com.ft.ftchinese.ui.main.MainApp
import com.ft.ftchinese.ui.webpage.WebpageActivity
import com.ft.ftchinese.viewmodel.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MyFtActivityScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val host = hostedComposeRule()

    @get:Rule
    val chain = host.first
    private val rule = host.second

    @Test
    fun loginEntryDisplayNameAndLogout() {
        // Assigned inside setContent so the test can reach the same view model the screen uses.
        lateinit var model: UserViewModel
        forgetViewModelFactory()
        rule.setContent {
            model = viewModel()
            MyFtActivityScreen(model, onNavigate = {})
        }
        rule.onNodeWithText("Log in or sign up").performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // runOnIdle performs the save on the main thread once the UI is idle, and the screen
        // should then show the user name.
        rule.runOnIdle { model.saveAccount(Account(id = "u1", userName = "Ann")) }
        rule.onNodeWithText("Ann").assertIsDisplayed()

        rule.onNodeWithText("Log out").performClick()
        rule.onNodeWithText("Log out of this account?").assertIsDisplayed()
        rule.onNodeWithText("OK").performClick()

        rule.onNodeWithText("Log in or sign up").assertIsDisplayed()
        // After the logout is confirmed, the session store holds no account.
        assertNull(SessionManager.getInstance(app).loadAccount(true))
    }

    @Test
    fun rowsOpenTheirRoutesInTheMainScreenOrOpenCustomerCare() {
        // Port 9 on localhost. The customer care link is built from this server, which gives the
        // address checked at the end.
        HostConfig.server = "http://127.0.0.1:9"
        forgetViewModelFactory()
        lateinit var back: OnBackPressedDispatcher
        rule.setContent {
            // Captured from the composition so the test can leave each route the same way a back
            // press would.
            back = LocalOnBackPressedDispatcherOwner.current!!.onBackPressedDispatcher
            MainApp(viewModel())
        }
        rule.onNodeWithText("My FT").performClick()

        listOf("Reading history", "Starred articles", "Followed topics").forEach {
            rule.onNodeWithText(it).performClick()
            // The route takes the main screen under its own title, without the bottom tabs.
            rule.onNodeWithText(it).assertIsDisplayed()
            // While a route is open, the "My FT" bottom tab label is not on screen at all.
            rule.onAllNodesWithText("My FT").assertCountEquals(0)
            rule.runOnIdle { back.onBackPressed() }
        }

        // Customer care sits lower in the list, so it is scrolled into view before the click.
        rule.onNodeWithText("Customer care").performScrollTo().performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebpageActivity::class.java.name, started.component?.className)
        val meta = started.extras!!.keySet().firstNotNullOf { started.extras!!.get(it) as? WebpageMeta }
        assertEquals("http://127.0.0.1:9/customer-care", meta.canonicalUrl)
    }
}
