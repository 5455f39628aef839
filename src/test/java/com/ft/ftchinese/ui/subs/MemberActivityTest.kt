/*
 * Launches MemberActivity for a reader with an auto-renewing standard yearly membership and walks
 * through turning auto renew off. setUp builds one JSON account and gives it to both the stub and
 * the local session, so the server and the device start in agreement. The first toggle is
 * dismissed and must leave autoRenew on. The second is confirmed and must end with autoRenew off,
 * both in the session and on screen.
 */
package com.ft.ftchinese.ui.subs

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.goOnline
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.threeten.bp.LocalDate
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class MemberActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = ApiStubServer().start()
    private val session get() = SessionManager.getInstance(app)

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        forgetViewModelFactory()
        val json = buildJsonObject {
            put("id", "u1")
            put("email", "reader@example.org")
            putJsonObject("membership") {
                put("tier", "standard")
                put("cycle", "year")
                // Expiring six months from today keeps the membership current whenever the test
                // runs.
                put("expireDate", LocalDate.now().plusMonths(6).toString())
                put("payMethod", "stripe")
                put("autoRenew", true)
            }
        }
        stub.putAccount("u1", json)
        // Decoded with the same marshaller, so the session holds the same fields the stub serves.
        session.saveAccount(marshaller.decodeFromJsonElement(Account.serializer(), json))

        goOnline(app)
    }

    @After
    fun tearDown() = stub.close()

    private fun text(id: Int) = app.getString(id)

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun cancellingAutoRenewAsksFirstThenTurnsItOff() {
        // use closes the scenario when the block ends.
        ActivityScenario.launch(MemberActivity::class.java).use {
            waitFor(text(R.string.tier_standard))
            rule.onNodeWithText(text(R.string.auto_renew_on)).assertExists()

            // The auto renew switch is the only toggleable node.
            rule.onNode(isToggleable()).performClick()
            waitFor(text(R.string.title_auto_renew_confirm))
            rule.onNodeWithText(text(R.string.action_dont_cancel)).performClick()
            rule.waitForIdle()
            // Dismissing the dialog leaves the stored flag on.
            assertEquals(true, session.loadAccount(true)?.membership?.autoRenew)

            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText(text(R.string.action_cancel_auto_renew)).performClick()
            // Confirming must end with the stored account's autoRenew false, and the wait allows
            // time for that update.
            rule.waitUntil(5_000) { session.loadAccount(true)?.membership?.autoRenew == false }
            waitFor(text(R.string.auto_renew_off))
        }
    }
}
