/*
 * Builds and remembers the paywall's screen state. rememberPaywallState creates one PaywallState
 * per composition and hands the scaffold, coroutine scope, connectivity state and context
 * resources on to BaseState. PaywallState then adds three Compose flags, each starting false, for
 * the paywall UI to read and write.
 */
package com.ft.ftchinese.ui.subs.paywall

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
import androidx.compose.runtime.mutableStateOf
import com.ft.ftchinese.ui.components.BaseState

private const val TAG = "Paywall"

/**
 * Only the scaffold state and the connectivity state are remember keys, so a new scope or context
 * on its own keeps the earlier PaywallState.
 */
@Composable
fun rememberPaywallState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    connectState: State<ConnectionState> = connectivityState(),
    context: Context = LocalContext.current,
) = remember(state, connectState) {
    PaywallState(
        scaffoldState = state,
        coroutineScope = scope,
        connState = connectState,
        context
    )
}

/**
 * The paywall's own flags: its dialogs, and a Stripe subscription being changed in place.
 */
class PaywallState(
    scaffoldState: ScaffoldState,
    coroutineScope: CoroutineScope,
    connState: State<ConnectionState>,
    context: Context,
) : BaseState(scaffoldState, coroutineScope, context.resources, connState) {
    /**
     * Each flag is observable Compose state, so setting its value recomposes any composable that
     * reads it.
     */
    val linkEmailDialog = mutableStateOf(false)
    val autoRenewOffDialog = mutableStateOf(false)
    val directStripeUpdating = mutableStateOf(false)
}
