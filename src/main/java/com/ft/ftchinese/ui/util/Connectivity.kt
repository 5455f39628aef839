/*
 * Reports whether the device has internet access. It offers a one-off check from the default
 * network's capabilities and a composable State that checks again on each change of the default
 * network.
 */
package com.ft.ftchinese.ui.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext

enum class ConnectionState {
    Available,
    Unavailable,
}

/**
 * Available only while the default network offers internet access.
 */
val Context.currentConnectivityState: ConnectionState
    get() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        // No active network, or no capabilities for it, also counts as Unavailable.
        return if (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            ConnectionState.Available
        } else {
            ConnectionState.Unavailable
        }
    }

/**
 * Starts with the current state and follows changes of the default network while in composition.
 */
@Composable
fun connectivityState(): State<ConnectionState> {
    val context = LocalContext.current

    return produceState(initialValue = context.currentConnectivityState) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Each callback reads the whole state again instead of using the network it is given,
            // so after a loss the value follows whatever network is active then.
            override fun onAvailable(network: Network) {
                value = context.currentConnectivityState
            }

            override fun onLost(network: Network) {
                value = context.currentConnectivityState
            }

            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                value = context.currentConnectivityState
            }
        }
        cm.registerDefaultNetworkCallback(callback)
        // The callback is unregistered when the state leaves composition.
        awaitDispose {
            cm.unregisterNetworkCallback(callback)
        }
    }
}
