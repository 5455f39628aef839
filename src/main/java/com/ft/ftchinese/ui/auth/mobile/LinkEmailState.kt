/*
 * Holds the state for linking a verified mobile to an email account. LinkEmailState extends
 * BaseState, so authenticate goes through launchRequest: it checks connectivity, sets progress,
 * shows any error in the snackbar and stores the linked account on success. rememberLinkEmailState
 * keeps one instance per composition and rebuilds it when the scaffold state, resources or
 * connectivity state change.
 */
package com.ft.ftchinese.ui.auth.mobile

import com.ft.ftchinese.ui.components.launchRequest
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
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.MobileLinkParams
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Links a verified mobile to an email account by signing in to it; accountLoaded is the linked
 * account.
 */
@Stable
class LinkEmailState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    /**
     * Stays null until a request succeeds, so a screen can key an effect on it to react to the
     * linked account. Only authenticate writes it.
     */
    var accountLoaded: Account? by mutableStateOf(null)
        private set

    /**
     * When offline, this returns at once and sends no request. A failed request leaves
     * accountLoaded unchanged and shows its error instead.
     */
    fun authenticate(params: MobileLinkParams) = launchRequest({ AuthClient.asyncMobileLinkEmail(params) }) {
        accountLoaded = it
    }
}

/**
 * scope is not a remember key, so a new coroutine scope on its own does not rebuild the state.
 */
@Composable
fun rememberLinkEmailState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState, resources, connState) {
    LinkEmailState(scaffoldState, scope, resources, connState)
}
