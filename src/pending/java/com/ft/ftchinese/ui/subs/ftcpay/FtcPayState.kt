package com.ft.ftchinese.ui.subs.ftcpay

import android.content.Context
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
 * Rebuilt only when the scaffold state or connection state changes; a new scope or context alone
 * keeps the earlier FtcPayState.
 */
@Composable
fun rememberFtcPaySate(
    state: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current
) = remember(state, connectionState) {
    FtcPayState(state, scope, connectionState, context)
}
