/*
 * Checks that the context's currentConnectivityState follows the active network's capabilities
 * under Robolectric. No capabilities gives Unavailable, adding internet gives Available, and
 * clearing the active network info gives Unavailable again.
 */
package com.ft.ftchinese.ui.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class ConnectivityTest {
    @Test
    fun stateFollowsTheDefaultNetwork() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The !! relies on Robolectric giving the context an active network by default.
        val network = cm.activeNetwork!!

        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(cm).setNetworkCapabilities(network, caps)
        assertEquals(ConnectionState.Unavailable, ctx.currentConnectivityState)

        // caps is the instance registered above, so changing it changes what the manager reports.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertEquals(ConnectionState.Available, ctx.currentConnectivityState)

        // The internet capability is still set, yet with no active network info the state falls
        // back to Unavailable.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(ConnectionState.Unavailable, ctx.currentConnectivityState)
    }
}
