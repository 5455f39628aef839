/*
 * Drives the subscription screen under Robolectric and Compose against a local ApiStubServer. It
 * checks what the paywall lists and how each payment path changes the saved account. Before each
 * test it sets HostConfig.server to the stub, signs out, and calls forgetViewModelFactory and
 * goOnline. Each test then launches SubsActivity and presses buttons found by their string
 * resources. signInAs writes an account into both the stub and the session. Payment is settled by
 * calling the stub's markOrderPaid or markSubsPaid and then pressing the check-payment button
 * again.
 */
package com.ft.ftchinese.ui.subs

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.goOnline
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.InvoiceStore
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.auth.AuthActivity
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SubsActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit 4 builds a new instance for each test method, so every test gets a freshly started
     * stub, which tearDown closes.
     */
    private val stub = ApiStubServer().start()
    /**
     * A getter, so each use calls SessionManager.getInstance again instead of holding one
     * reference.
     */
    private val session get() = SessionManager.getInstance(app)

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        // Tests start signed out; those that need a reader call signInAs after this.
        session.logout()
        forgetViewModelFactory()

        goOnline(app)
    }

    @After
    fun tearDown() = stub.close()

    private fun signInAs(id: String, email: String, unionId: String? = null) {
        val json = buildJsonObject {
            put("id", id)
            put("email", email)
            // Left out entirely when null, so an email account carries no unionId key.
            unionId?.let { put("unionId", it) }
        }
        // The stub key falls back to "wx-" plus the union id when id is blank: signInAs("", "",
        // "union-1") stores the account under "wx-union-1", the key the WeChat-only test checks
        // for orders.
        stub.putAccount(id.ifBlank { "wx-$unionId" }, json)
        // The same JSON is decoded into the app's Account and saved as the session, so the screen
        // and the stub describe one reader.
        session.saveAccount(marshaller.decodeFromJsonElement(Account.serializer(), json))
    }

    /**
     * Waits up to five seconds for any node showing the text and throws once that runs out;
     * substring lets a price match inside a longer label.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    // A message shows, then its time runs out, so it covers no button.
    private fun snackbar(id: Int) {
        waitFor(app.getString(id))
        rule.mainClock.advanceTimeBy(10_000)
    }

    // The first button with this label, once it shows; on the paywall it is scrolled to.
    private fun click(id: Int, scroll: Boolean = false) {
        val m = hasText(app.getString(id)) and hasClickAction()
        // Polls up to five seconds so the click never runs before a matching button exists.
        rule.waitUntil(5_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(m)[0].apply { if (scroll) performScrollTo() }.performClick()
    }

    @Test
    fun paywallShowsProductsAndPrices() {
        ActivityScenario.launch(SubsActivity::class.java).use {
            waitFor("Standard membership")
            waitFor("Premium membership")
            // Prices are matched as substrings because they sit inside longer labels; they are
            // checked in two currencies.
            waitFor("¥298.00/year", substring = true)
            waitFor("¥1998.00/year", substring = true)
            waitFor("£39.00/year", substring = true)
        }
    }

    @Test
    fun choosingPlanLoggedOutAsksToSignIn() {
        ActivityScenario.launch(SubsActivity::class.java).use { scenario ->
            click(R.string.pay_brand_ali, scroll = true)
            scenario.onActivity {
                val started = shadowOf(it).nextStartedActivityForResult
                assertEquals(AuthActivity::class.java.name, started.intent.component?.className)
            }
        }
    }

    @Test
    fun wechatOnlyAccountIsAskedToLinkEmail() {
        signInAs("", "", unionId = "union-1")
        ActivityScenario.launch(SubsActivity::class.java).use {
            click(R.string.pay_brand_stripe, scroll = true)
            waitFor("请先绑定Email")
            // An empty list shows the click created no order under the WeChat-only key.
            assertEquals(listOf<String>(), stub.subs.orderIds("wx-union-1"))
        }
    }

    @Test
    fun orderStaysUnpaidUntilMarkedPaid() {
        signInAs("u1", "reader@example.org")
        ActivityScenario.launch(SubsActivity::class.java).use {
            click(R.string.pay_brand_wechat, scroll = true)
            click(R.string.btn_subscribe_now)
            // Waits until the stub holds one order for u1 before the snackbar is checked.
            rule.waitUntil(5_000) { stub.subs.orderIds("u1").size == 1 }
            // The pay request went to the WeChat app, which this device lacks.
            snackbar(R.string.wechat_not_found)

            click(R.string.btn_check_payment)
            snackbar(R.string.wxpay_not_paid)
            // Checking payment before the stub marks the order paid leaves the saved membership
            // without a tier.
            assertNull(session.loadAccount(true)?.membership?.tier)

            // single() throws unless u1 has exactly one order, so a second order made by checking
            // payment would fail here.
            stub.subs.markOrderPaid(stub.subs.orderIds("u1").single())
            click(R.string.btn_check_payment)
            // Polls the saved account until the second check has stored the standard tier.
            rule.waitUntil(5_000) { session.loadAccount(true)?.membership?.tier == Tier.STANDARD }
            assertEquals(PayMethod.WXPAY, session.loadAccount()?.membership?.payMethod)
            // The purchase is recorded as a new subscription, and the buyer-info screen must show
            // after it.
            assertEquals(PurchaseAction.CREATE, InvoiceStore.getInstance(app).loadPurchaseAction())
            waitFor(app.getString(R.string.title_buyer_info))
        }
    }

    @Test
    fun stripeSubscriptionStaysIncompleteUntilPaid() {
        signInAs("u1", "reader@example.org")
        ActivityScenario.launch(SubsActivity::class.java).use {
            click(R.string.pay_brand_stripe, scroll = true)
            click(R.string.btn_subscribe_now)
            snackbar(R.string.stripe_requires_action)
            // The stub keeps a new Stripe subscription incomplete, and no tier is saved until it
            // is marked paid.
            assertEquals("incomplete", stub.subs.subscription("u1")?.status)
            assertNull(session.loadAccount(true)?.membership?.tier)

            // Marking the stub's subscription paid lets the next check save a Stripe membership
            // with auto-renew on.
            stub.subs.markSubsPaid("u1")
            click(R.string.btn_check_payment)
            rule.waitUntil(5_000) { session.loadAccount(true)?.membership?.payMethod == PayMethod.STRIPE }
            assertEquals(true, session.loadAccount()?.membership?.autoRenew)
        }
    }
}
