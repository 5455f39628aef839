package com.ft.ftchinese.ui.subs.stripepay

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

private const val TAG = "StripeSubState"

@Composable
fun rememberStripeSubState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    connectivityState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
): StripeSubState {
    // Keyed only on scaffoldState and connectivityState. A new scope or context alone does not
    // rebuild the state, so the instance keeps the ones it was first created with.
    return remember(scaffoldState, connectivityState) {
        StripeSubState(
            scaffoldState = scaffoldState,
            scope = scope,
            connectionState = connectivityState,
            context = context,
        )
    }
}
