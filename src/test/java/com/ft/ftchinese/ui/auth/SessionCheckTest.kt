/*
 * Checks validateSessionOnLaunch for two saved accounts: one the stub API has, which stays signed
 * in, and one it lacks, which is logged out. validate saves the account through a fresh
 * UserViewModel, runs the check against a set-up AuthActivity, and drives the main looper long
 * enough for the result to arrive.
 */
package com.ft.ftchinese.ui.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.forgetViewModelFactory
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SessionCheckTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = ApiStubServer().start()

    @After
    fun tearDown() = stub.close()

    private fun validate(account: Account): UserViewModel {
        HostConfig.server = stub.url
        // Called before the UserViewModel is built, each time validate runs.
        forgetViewModelFactory()
        val model = UserViewModel(app).apply { saveAccount(account) }
        validateSessionOnLaunch(Robolectric.buildActivity(AuthActivity::class.java).setup().get(), model, "test")
        // The check runs off the main thread and reports back to it.
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return model
    }

    @Test
    fun aSessionTheApiNoLongerHasIsLoggedOutAKnownOneStays() {
        stub.putAccount("ftc-1", buildJsonObject { put("id", "ftc-1"); put("email", "a@example.org") })
        assertEquals("ftc-1", validate(Account(id = "ftc-1", email = "a@example.org")).account?.id)

        // No account named gone is registered on the stub, so the saved one must be cleared.
        assertNull(validate(Account(id = "gone", email = "b@example.org")).account)
    }
}
