/*
 * Checks that UserViewModel shares its session through SessionManager. An account saved by one
 * model is seen by a new one, and a change saved straight into SessionManager shows after
 * reloadAccount. After logout no model finds the account. A WeChat session counts as live at 29
 * days old and as expired at 31.
 */
package com.ft.ftchinese.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.WxSession
import com.ft.ftchinese.store.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.threeten.bp.ZonedDateTime

@RunWith(AndroidJUnit4::class)
class UserViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun sessionIsSavedReloadedAndLoggedOut() {
        val account = Account(id = "ftc-1", email = "a@example.org", userName = "Ann")
        UserViewModel(app).saveAccount(account)

        // A new screen's model reads the saved session.
        val model = UserViewModel(app)
        assertEquals(account, model.account)

        // An account saved by another screen shows after a reload.
        SessionManager.getInstance(app).saveAccount(account.copy(userName = "Bea"))
        model.reloadAccount()
        // displayName here follows the userName changed in the stored copy.
        assertEquals("Bea", model.account?.displayName)

        model.logout()
        assertNull(model.account)
        assertNull(UserViewModel(app).account)
    }

    @Test
    fun wxSessionExpiresAfterThirtyDays() {
        val model = UserViewModel(app)
        model.saveAccount(Account(id = "wx-1", unionId = "u1"))
        val session = SessionManager.getInstance(app)

        // 29 days counts as live and 31 as expired; exactly 30 days is not tested.
        session.saveWxSession(WxSession("s1", "u1", ZonedDateTime.now().minusDays(29)))
        assertFalse(model.isWxSessionExpired())

        session.saveWxSession(WxSession("s1", "u1", ZonedDateTime.now().minusDays(31)))
        assertTrue(model.isWxSessionExpired())
    }
}
