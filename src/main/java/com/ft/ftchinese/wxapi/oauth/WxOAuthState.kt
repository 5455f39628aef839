/*
 * Bundles a coroutine scope, resources and an observable sending flag into one state holder for a
 * Compose screen. A composable factory builds it and keeps the same instance across
 * recompositions.
 */
package com.ft.ftchinese.wxapi.oauth

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

private const val TAG = "WxOAuthState"

@Stable
class WxOAuthState(
    scaffoldState: ScaffoldState,
    val scope: CoroutineScope,
    val resources: Resources,
    connectionState: State<ConnectionState>
) {
    /**
     * Backed by Compose state, so composables that read it recompose when it is written; it starts
     * as false.
     */
    var sending by mutableStateOf(false)
}

@Composable
fun rememberWxOAuthState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState, resources, connectionState) {
    // Rebuilt only when scaffoldState, resources or connectionState change. A different scope
    // alone keeps the existing instance, because scope is not a remember key.
    WxOAuthState(scaffoldState, scope, resources, connectionState)
}
