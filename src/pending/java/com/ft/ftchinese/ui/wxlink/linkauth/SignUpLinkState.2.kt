package com.ft.ftchinese.ui.wxlink.linkauth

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
 * Rebuilt only when the scaffold state, resources or connectivity holder changes; a different
 * scope alone keeps the earlier SignUpLinkState.
 */
@Composable
fun rememberSignUpLinkState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectivity: State<ConnectionState> = connectivityState()
) = remember(state, resources, connectivity) {
    SignUpLinkState(state, scope, resources, connectivity)
}
