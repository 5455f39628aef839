@file:JvmName("ResetPasswordStateKt")

package com.ft.ftchinese.ui.auth.password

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
 * Defaults let callers pass only a ScaffoldState, so snack bars appear in that caller's scaffold.
 */
@Composable
fun rememberResetPasswordState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
): ResetPasswordState {
    // scope is not a key; a new state, with success back to false, is built only when the
    // scaffold, resources or connectivity state changes.
    return remember(state, resources, connState) {
        ResetPasswordState(
            scaffoldState = state,
            scope = scope,
            resources = resources,
            connState = connState,
        )
    }
}
