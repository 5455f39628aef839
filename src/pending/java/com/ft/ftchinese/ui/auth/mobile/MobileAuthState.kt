package com.ft.ftchinese.ui.auth.mobile

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps one MobileAuthState across recompositions, replacing it only when the scaffold state,
 * resources or connection state object changes.
 */
@Composable
fun rememberMobileAuthState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
) = remember(state, resources, connectionState) {
    // Scope is not a remember key, so a different scope alone keeps the old instance.
    MobileAuthState(state, scope, resources, connectionState)
}
