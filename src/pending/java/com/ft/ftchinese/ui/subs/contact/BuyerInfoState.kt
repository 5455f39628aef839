package com.ft.ftchinese.ui.subs.contact

import android.content.res.Resources

import androidx.compose.material.MaterialTheme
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

private const val TAG = "BuyerInfo"

/**
 * The state is rebuilt only when the scaffold state, connection state or isLight changes; a new
 * scope or resources alone keeps the old instance, so a theme switch yields a fresh one.
 */
@Composable
fun rememberBuyerInfoState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState(),
    isLight: Boolean = MaterialTheme.colors.isLight,
) = remember(state, connectionState, isLight) {
    BuyerInfoState(
        state = state,
        scope = scope,
        resources = resources,
        connectionState = connectionState,
        isLight = isLight
    )
}
