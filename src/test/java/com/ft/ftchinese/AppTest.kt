/*
 * Checks under Robolectric that the running Application is the app's own App class, and that a
 * message sent through Logger reaches the Android log that ShadowLog records.
 */
package com.ft.ftchinese

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.orhanobut.logger.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class AppTest {
    @Test
    fun appStartsAndLogsThroughTheAdapter() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is App)

        Logger.i("app started")
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("app started") })
    }
}
