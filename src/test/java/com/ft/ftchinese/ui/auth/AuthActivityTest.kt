/*
 * Compose tests of AuthActivity against the stub's auth routes. Fields and buttons are found by
 * their resource-string labels. They cover email sign-up and sign-in, token use by web pages and
 * audio until logout, mobile sign-in with an issued code, and password reset by emailed code.
 * setUp points HostConfig at the stub, logs out and then calls forgetViewModelFactory, so each
 * test starts signed out. Success is judged by assertSignedIn from how the activity finishes.
 */
package com.ft.ftchinese.ui.auth

import android.app.Activity
import android.app.Application
import android.webkit.CookieManager
import com.ft.ftchinese.audio.AudioRepository
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.ui.webpage.ChatBotActivity
import com.ft.ftchinese.viewmodel.UserViewModel
import java.net.URL
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.AudioStubRoutes
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.goOnline
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.util.AccountAction
import com.ft.ftchinese.ui.util.IntentsUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class AuthActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = ApiStubServer().start()

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        SessionManager.getInstance(app).logout()
        forgetViewModelFactory()

        goOnline(app)
    }

    @After
    fun tearDown() = stub.close()

    /**
     * Labels are read from resources so the lookups match whatever locale the test runs in.
     */
    private fun text(id: Int) = app.getString(id)

    /**
     * onNode fails if no node, or more than one node, has both a set-text action and this label.
     */
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label)))

    private fun button(label: Int) = rule.onNode(hasClickAction() and hasText(text(label)))

    /**
     * Clears before typing so a retried field holds only the new value.
     */
    private fun SemanticsNodeInteraction.type(value: String) = apply {
        performTextClearance()
        performTextInput(value)
    }

    /**
     * Waits up to 5 seconds for any node showing that string.
     */
    private fun waitForText(id: Int) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text(id))).fetchSemanticsNodes().isNotEmpty()
    }

    private fun signIn(email: String, password: String) {
        field(R.string.label_email).type(email)
        field(R.string.label_password).type(password)
        button(R.string.btn_login).performClick()
    }

    /**
     * Signed in means the activity finishes with RESULT_OK and its result intent carries
     * AccountAction.SignedIn.
     */
    private fun assertSignedIn(scenario: ActivityScenario<AuthActivity>) {
        lateinit var activity: AuthActivity
        scenario.onActivity { activity = it }
        rule.waitUntil(5_000) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(AccountAction.SignedIn, IntentsUtil.getAccountAction(shadowOf(activity).resultIntent))
    }

    @Test
    fun signUpThenSignInByEmail() {
        ActivityScenario.launch(AuthActivity::class.java).use { scenario ->
            button(R.string.link_to_signup).performClick()
            field(R.string.label_email).type("ann@example.org")
            field(R.string.label_password).type("secret-pw-1")
            button(R.string.btn_sign_up).performClick()
            assertSignedIn(scenario)
        }
        // Logs out so the second launch shows the sign-in form again.
        SessionManager.getInstance(app).logout()

        ActivityScenario.launch(AuthActivity::class.java).use { scenario ->
            signIn("ann@example.org", "wrong-password")
            waitForText(R.string.login_incorrect_password)

            signIn("ann@example.org", "secret-pw-1")
            assertSignedIn(scenario)
        }
        assertEquals("ann@example.org", SessionManager.getInstance(app).loadAccount(true)?.email)
    }

    // Opens the chat bot and asks the stub for its page with the cookie its web view was given, as
    // the web view would: whom the page is shown to.
    private fun chatPageShownTo(): String {
        // The activity is closed once Compose is idle. The cookie is then read from CookieManager
        // for the chat URL.
        ActivityScenario.launch(ChatBotActivity::class.java).use { rule.waitForIdle() }
        val url = "${stub.url}/chat"
        // The Cookie header is sent only when the manager holds a cookie for this URL, so a
        // signed-out page is requested without one.
        val page = URL(url).openConnection().apply {
            CookieManager.getInstance().getCookie(url)?.let { setRequestProperty("Cookie", it) }
        }.getInputStream().reader().readText()
        // Captures the words between "Shown to a " and the next period. The !! throws if the page
        // lacks that sentence.
        return Regex("Shown to a ([^.]+)\\.").find(page)!!.groupValues[1]
    }

    @Test
    fun aSignedInReaderReachesWebPagesAndAudioWithTheIssuedTokenUntilLogout() {
        val audio = AudioStubRoutes(stub)
        val teaser = Teaser(id = "001", type = ArticleType.Story)
        audio.putStory(teaser.jsApiPath, buildJsonObject { put("id", "001") })
        // Whom the stub saw an audio call from.
        val audioCaller = {
            runBlocking { AudioRepository(app, SessionManager.getInstance(app).loadAccount(true)).resolve(teaser, Language.CHINESE) }
            audio.askedBy.last()
        }
        // The account is created directly through AuthClient, so only sign-in goes through the UI.
        runBlocking { AuthClient.asyncEmailSignUp(Credentials("cat@example.org", "cat-password", "device")) }
        ActivityScenario.launch(AuthActivity::class.java).use { scenario ->
            signIn("cat@example.org", "cat-password")
            assertSignedIn(scenario)
        }
        assertEquals("signed-in reader", chatPageShownTo())
        // The audio request must identify the same account id that sign-in stored.
        assertEquals(SessionManager.getInstance(app).loadAccount(true)?.id, audioCaller())

        UserViewModel(app).logout()
        // After logout the stub records no caller for the audio request.
        assertEquals(null, audioCaller())
    }

    @Test
    fun mobileSignInNeedsTheIssuedCode() {
        val mobile = "13800000000"
        ActivityScenario.launch(AuthActivity::class.java).use { scenario ->
            button(R.string.login_by_mobile).performClick()
            field(R.string.mobile_phone).type(mobile)
            button(R.string.mobile_request_code).performClick()
            // Waits until the stub has issued a code for this number.
            rule.waitUntil(5_000) { stub.auth.smsCodes.containsKey(mobile) }
            val code = stub.auth.smsCodes.getValue(mobile)

            // Types a code that always differs from the issued one: 111111 if the issued code is
            // 000000, otherwise 000000.
            field(R.string.mobile_verification_code).type(if (code == "000000") "111111" else "000000")
            button(R.string.btn_login).performClick()
            waitForText(R.string.mobile_code_not_found)

            field(R.string.mobile_verification_code).type(code)
            button(R.string.btn_login).performClick()
            // No account has this mobile yet: sign up with it.
            waitForText(R.string.mobile_login_dialog_title)
            button(R.string.mobile_login_dialog_negative_button).performClick()
            assertSignedIn(scenario)
        }
        // The stored account carries the mobile number used to sign up.
        assertEquals(mobile, SessionManager.getInstance(app).loadAccount(true)?.mobile)
    }

    @Test
    fun passwordResetWithTheEmailedCode() {
        val created = runBlocking { AuthClient.asyncEmailSignUp(Credentials("bob@example.org", "old-password", "device")) }
        // The account must exist before the reset flow starts.
        assertTrue(created is FetchResult.Success)

        ActivityScenario.launch(AuthActivity::class.java).use { scenario ->
            field(R.string.label_email).type("bob@example.org")
            button(R.string.link_forgot_password).performClick()
            button(R.string.btn_send_email).performClick()
            // The stub keeps the emailed reset code keyed by address.
            rule.waitUntil(5_000) { stub.auth.resetLetters.containsKey("bob@example.org") }

            // The code field on this screen uses the same label as the mobile code field.
            field(R.string.mobile_verification_code).type(stub.auth.resetLetters.getValue("bob@example.org"))
            button(R.string.btn_verify).performClick()
            rule.waitUntil(5_000) {
                rule.onAllNodes(hasText(text(R.string.label_new_password))).fetchSemanticsNodes().isNotEmpty()
            }
            field(R.string.label_new_password).type("new-password")
            field(R.string.label_confirm_password).type("new-password")
            button(R.string.btn_reset_password).performClick()
            waitForText(R.string.reset_password_success)
            button(R.string.btn_ok).performClick()

            // After the reset the old password is rejected and the new one signs in.
            signIn("bob@example.org", "old-password")
            waitForText(R.string.login_incorrect_password)
            signIn("bob@example.org", "new-password")
            assertSignedIn(scenario)
        }
    }
}
