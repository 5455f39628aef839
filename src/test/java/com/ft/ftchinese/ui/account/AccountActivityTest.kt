/*
 * Drives AccountActivity's Compose screens against ApiStubServer. Each test opens a row of the
 * account overview, fills fields and presses buttons, then checks the stub's records or the
 * account stored by SessionManager. A rule ordered before the compose rule resets the view-model
 * factory, starts and seeds the stub, signs the device in as u1 and puts it online, so the
 * activity sees all of this when it launches. The helpers wait up to five seconds for text or
 * clickable controls, since many appear only after an API reply.
 */
package com.ft.ftchinese.ui.account

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.goOnline
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.util.AccountAction
import com.ft.ftchinese.ui.util.IntentsUtil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class AccountActivityTest {
    /**
     * A getter, so each use reads the Application of the running test.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * pageSize 2 makes the login-activity list stop after two entries and offer a show-more
     * control.
     */
    private val stub = ApiStubServer(pageSize = 2)

    /**
     * The subscribed variant adds a standard Stripe membership that expires a year from today,
     * which the deletion and wallet tests need.
     */
    private fun account(subscribed: Boolean = false): JsonObject = buildJsonObject {
        put("id", "u1")
        put("email", "reader@example.org")
        put("userName", "Old Name")
        put("isVerified", true)
        if (subscribed) {
            putJsonObject("membership") {
                put("tier", "standard")
                put("expireDate", LocalDate.now().plusYears(1).toString())
                put("payMethod", "stripe")
            }
        }
    }

    // The stub holds the reader, the device is signed in as it, and the network is up, before the
    // activity starts.
    @get:Rule(order = 0)
    val setUp = object : ExternalResource() {
        override fun before() {
            // Must run before the activity creates its view models, or the factory keeps an
            // Application from an earlier test.
            forgetViewModelFactory()
            stub.start()
            HostConfig.server = stub.url
            stub.putAccount("u1", account())
            // password1 is the current password the password and deletion tests type.
            stub.account.setPassword("u1", "password1")
            // The same JSON is decoded into an Account and saved, so the device starts signed in
            // as the reader the stub holds.
            SessionManager.getInstance(ctx).saveAccount(marshaller.decodeFromJsonElement(Account.serializer(), account()))
            // Without an internet capability, requests would be refused as offline.
            goOnline(ctx)
        }

        override fun after() = stub.close()
    }

    /**
     * Order 1 makes the activity launch only after setUp has run.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<AccountActivity>()

    /**
     * Waits on the compose test clock for at most 5000 ms.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(5_000, condition)

    private fun str(@StringRes id: Int) = ctx.getString(id)

    private fun waitForText(text: String) = waitUntil {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    // Waits for the control, which may come with an answer of the API.
    private fun control(text: String) = (hasText(text) and hasClickAction()).let { m ->
        waitUntil { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Returned only after the wait, so the node is there when it is acted on.
        rule.onNode(m)
    }

    private fun click(text: String) = control(text).performClick()

    /**
     * Overview rows may lie below the visible area, so each is scrolled to before the click.
     */
    private fun open(@StringRes row: Int) = control(str(row)).performScrollTo().performClick()

    /**
     * Text fields in screen order; the tests pick them by index.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    /**
     * Goes back as the system back button would, which returns to the overview.
     */
    private fun back() = rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun changedNameShowsOnTheOverview() {
        open(R.string.title_change_username)
        rule.onNode(hasSetTextAction()).performTextReplacement("New Name")
        click(str(R.string.btn_save))
        // The save is done once the stored account shows the new name.
        waitUntil { SessionManager.getInstance(ctx).loadAccount()?.userName == "New Name" }

        back()
        // After going back, the overview shows its title and the new name.
        rule.onNodeWithText(str(R.string.title_account)).assertExists()
        rule.onNodeWithText("New Name").assertExists()
    }

    @Test
    fun wrongCurrentPasswordIsRefusedRightOneChangesIt() {
        open(R.string.title_change_password)
        // Fields are current, new and confirm password.
        fields()[0].performTextInput("wrongpass")
        fields()[1].performTextInput("password2")
        fields()[2].performTextInput("password2")
        click(str(R.string.btn_save))
        // The wrong current password brings an error dialog. Cancel dismisses it, then only the
        // first field is replaced and the form is sent again.
        waitForText(str(R.string.password_current_incorrect))
        click(str(R.string.btn_cancel))

        fields()[0].performTextReplacement("password1")
        click(str(R.string.btn_save))
        waitForText(str(R.string.prompt_password_updated))
    }

    @Test
    fun invalidEmailIsCaughtByTheForm() {
        open(R.string.title_change_email)
        rule.onNode(hasSetTextAction()).performTextInput("not-an-email")

        // The save button stays disabled, and the stub's empty outbox shows that no letter was
        // sent.
        rule.onNode(hasText(str(R.string.btn_save)) and hasClickAction()).assertIsNotEnabled()
        assertTrue(stub.account.outbox.isEmpty())
    }

    @Test
    fun newEmailIsSavedUnverifiedWithALetter() {
        open(R.string.title_change_email)
        rule.onNode(hasSetTextAction()).performTextInput("new@example.org")
        click(str(R.string.btn_save))

        waitUntil { SessionManager.getInstance(ctx).loadAccount()?.email == "new@example.org" }

        // The new email is stored unverified, and exactly one letter goes to the new address.
        assertEquals(false, SessionManager.getInstance(ctx).loadAccount()?.isVerified)
        assertEquals("new@example.org", stub.account.outbox.single().to)
    }

    @Test
    fun mobileIsSetWithTheSmsCode() {
        open(R.string.title_set_mobile)
        fields()[0].performTextInput("13800138000")
        click(str(R.string.mobile_request_code))
        // The code exists on the stub only once the request has arrived; it is read from there and
        // typed into the second field.
        waitUntil { stub.account.smsCode("13800138000") != null }

        fields()[1].performTextInput(stub.account.smsCode("13800138000")!!)
        click(str(R.string.btn_save))
        waitUntil { SessionManager.getInstance(ctx).loadAccount()?.mobile == "13800138000" }
    }

    @Test
    fun addressIsSavedAndLoadedAgain() {
        open(R.string.title_change_address)
        // The address form has loaded once five fields are shown; the second one gets Shanghai.
        waitUntil { fields().fetchSemanticsNodes().size == 5 }
        fields()[1].performTextInput("Shanghai")
        control(str(R.string.btn_save)).performScrollTo().performClick()
        waitForText(str(R.string.prompt_account_updated))

        back()
        // Reopening the row loads the saved address back from the stub.
        open(R.string.title_change_address)
        waitForText("Shanghai")
    }

    @Test
    fun deletionIsRefusedWhileSubscribedElseSignsOutWithDeleted() {
        // With a subscription the deletion is refused with a dialog. The stub's account then loses
        // its membership, and the deletion is tried again on the same screen.
        stub.putAccount("u1", account(subscribed = true))
        open(R.string.title_delete_account)
        fields()[0].performTextInput("password1")
        click(str(R.string.button_delete_account))
        click(str(R.string.btn_ok))
        waitForText(str(R.string.title_delete_account_denied))
        click(str(R.string.btn_ok))

        stub.putAccount("u1", account())
        // Captured before the deletion, because the activity finishes when it succeeds.
        val activity = rule.activity
        click(str(R.string.button_delete_account))
        click(str(R.string.btn_ok))

        waitUntil { activity.isFinishing }
        // On success the activity finishes with RESULT_OK and the Deleted action, and the stored
        // account is cleared.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(AccountAction.Deleted, IntentsUtil.getAccountAction(shadowOf(activity).resultIntent))
        assertNull(SessionManager.getInstance(ctx).loadAccount())
    }

    @Test
    fun loginActivityPagesWithItsCursor() {
        (1..3).forEach { n ->
            stub.addLoginActivity("u1", buildJsonObject {
                put("id", "a$n"); put("type", "login"); put("title", "Sign-in $n")
                put("firstAt", "2024-01-0${n}T08:00:00Z"); put("environment", "Android")
            })
        }
        open(R.string.title_login_security_activity)
        // With two entries per page, Sign-in 3 and 2 show first, and Sign-in 1 does not.
        waitForText("Sign-in 2")
        rule.onNodeWithText("Sign-in 1").assertDoesNotExist()

        click(str(R.string.login_activity_show_more))
        waitForText("Sign-in 1")
        // The next page holds the last entry and no cursor, so the show-more control goes away.
        rule.onNodeWithText(str(R.string.login_activity_show_more)).assertDoesNotExist()
    }

    @Test
    fun walletSetsTheDefaultCardAndTheSubscriptionsAfterConfirming() {
        stub.putAccount("u1", account(subscribed = true))
        // The overview brings the membership from the API when it opens again.
        rule.activityRule.scenario.recreate()
        // Waits until the reloaded membership is stored on the device.
        waitUntil { SessionManager.getInstance(ctx).loadAccount()?.membership?.tier != null }
        // Card pm_1 is added to the stub only now, so the wallet screen finds it when opened.
        stub.account.addCard("u1", buildJsonObject {
            put("id", "pm_1")
            putJsonObject("card") { put("brand", "visa"); put("expMonth", 10); put("expYear", 2030); put("last4", "4242") }
        })
        open(R.string.stripe_setting)
        click(str(R.string.set_default_payment_method))
        click(str(R.string.confirm_change_payment_method))

        // Confirming makes pm_1 the default card both of the subscription and of the customer.
        waitUntil { stub.account.subsDefaultCard("u1") == "pm_1" }
        assertEquals("pm_1", stub.account.defaultCard("u1"))
        // The set-default control disappears once pm_1 is the default card.
        waitUntil {
            rule.onAllNodesWithText(str(R.string.set_default_payment_method)).fetchSemanticsNodes().isEmpty()
        }
    }
}
