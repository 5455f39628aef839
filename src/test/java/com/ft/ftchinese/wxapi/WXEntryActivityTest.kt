/*
 * Tests how WXEntryActivity handles WeChat sign-in answers, using a dynamic proxy implementing
 * IWXAPI and a local ApiStubServer. sendLoginRequest lets launchWxLogin send its request to the
 * proxy and keeps it. answer hands the activity a SendAuth.Resp on the UI thread and waits for the
 * message it should show. The session is then read back. A valid code with the matching state
 * signs the reader in and saves a WeChat session, while a cancel or a wrong state saves no
 * account.
 */
package com.ft.ftchinese.wxapi

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.R
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.components.launchWxLogin
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class WXEntryActivityTest {
    // Made before the rule launches the activity.
    private val forgotten = forgetViewModelFactory()

    @get:Rule
    val rule = createAndroidComposeRule<WXEntryActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = ApiStubServer().start()

    @Before
    fun setUp() {
        HostConfig.server = stub.url
        SessionManager.getInstance(app).logout()
    }

    @After
    fun tearDown() = stub.close()

    // Stands in for the WeChat app: takes the sign-in request the app sends.
    private fun sendLoginRequest(): SendAuth.Req {
        var sent: SendAuth.Req? = null
        // The proxy answers only sendReq, with true. Every other IWXAPI call gets null, which
        // throws NullPointerException for a method with a primitive return type, so launchWxLogin
        // must call none of those.
        val wechat = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") {
                sent = args[0] as SendAuth.Req
                true
            } else {
                null
            }
        } as IWXAPI
        launchWxLogin(wechat, app)
        // The !! fails if launchWxLogin never called sendReq; the kept request supplies the state
        // to send back.
        return sent!!
    }

    private fun answer(errCode: Int, code: String?, state: String?, shown: Int) {
        // onResp is called on the UI thread; the test then waits up to five seconds for the string
        // given by shown.
        rule.runOnUiThread {
            rule.activity.onResp(SendAuth.Resp().also {
                it.errCode = errCode
                it.code = code
                it.state = state
            })
        }
        rule.waitUntil(5_000) {
            rule.onAllNodes(hasText(app.getString(shown))).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun anAuthorizedCodeSignsIn() {
        val req = sendLoginRequest()
        // The stub's wxAuthorize gives a code for this reader, sent back with the request's own
        // state.
        answer(BaseResp.ErrCode.ERR_OK, stub.auth.wxAuthorize("union-1", "Wei"), req.state, R.string.login_success)

        val account = SessionManager.getInstance(app).loadAccount(true)
        assertEquals("union-1", account?.unionId)
        assertEquals("Wei", account?.wechat?.nickname)
        assertEquals("union-1", SessionManager.getInstance(app).loadWxSession()?.unionId)

        // An account of WeChat alone may go on to link an email account.
        rule.onNodeWithText(app.getString(R.string.title_link_email)).assertIsDisplayed().performClick()
        rule.onNodeWithText(app.getString(R.string.title_link_wx)).assertIsDisplayed()
    }

    @Test
    fun aCancelledOrForeignAnswerDoesNotSignIn() {
        val req = sendLoginRequest()
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, req.state, R.string.oauth_canceled)
        assertNull(SessionManager.getInstance(app).loadAccount(true))

        // An answer to a request this app didn't send is refused before its code is used.
        sendLoginRequest()
        // The code is valid for the stub, so the missing account comes from the forged state
        // alone.
        answer(BaseResp.ErrCode.ERR_OK, stub.auth.wxAuthorize("union-2", "Li"), "forged", R.string.oauth_state_mismatch)
        assertNull(SessionManager.getInstance(app).loadAccount(true))
    }
}
