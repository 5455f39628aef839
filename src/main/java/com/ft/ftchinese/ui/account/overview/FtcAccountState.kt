/*
 * Holds state for the account overview screen: a remembered object passes the scaffold, coroutine
 * scope, resources and connectivity to its base class, and keeps the latest account fetched from
 * the API. Calling refresh runs the fetch through launchCall and writes the result into a Compose
 * state.
 */
package com.ft.ftchinese.ui.account.overview

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.asyncRefreshAccount
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class FtcAccountState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    // The account as the API holds it now.
    val refreshed: MutableState<Account?> = mutableStateOf(null)

    /**
     * refreshed stays null until a call delivers a value; the trailing lambda receives the fetched
     * account and replaces any earlier one.
     */
    fun refresh(account: Account) = launchCall({ asyncRefreshAccount(account) }) {
        refreshed.value = it
    }
}

@Composable
fun rememberFtcAccountState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
) : FtcAccountState {
    // Only the scaffold state and resources are keys, so a new scope or connectionState alone does
    // not rebuild the object; it keeps the ones it captured first.
    return  remember(state, resources) {
        FtcAccountState(state, scope, resources, connectionState)
    }
}
