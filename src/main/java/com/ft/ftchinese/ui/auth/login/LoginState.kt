/*
 * Email sign-in, single sign-on and sign-up all run through BaseState's launchRequest and all
 * store their account in emailAccount. An observer therefore sees one success signal and cannot
 * tell which request produced it. The scaffold, scope and connection state come from
 * rememberLoginState.
 */
package com.ft.ftchinese.ui.auth.login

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
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Signs in, or up, with email and password; emailAccount is the account once that succeeded.
 */
@Stable
class LoginState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    /**
     * Null until a request succeeds. A later success replaces the earlier account.
     */
    var emailAccount: Account? by mutableStateOf(null)
        private set

    /**
     * The callback sets the account only on success.
     */
    fun authenticate(c: Credentials) = launchRequest({ AuthClient.asyncEmailLogin(c) }) {
        emailAccount = it
    }

    /**
     * The SSO token result lands in the same emailAccount field as the email sign-in.
     */
    fun authenticateSso(token: String) = launchRequest({ AuthClient.asyncSsoLogin(token) }) {
        emailAccount = it
    }

    /**
     * A new account from sign-up is treated exactly like a sign-in.
     */
    fun signUp(c: Credentials) = launchRequest({ AuthClient.asyncEmailSignUp(c) }) {
        emailAccount = it
    }
}

/**
 * The scope is not a remember key. A change of scaffoldState, resources or connState builds a new
 * state, losing emailAccount.
 */
@Composable
fun rememberLoginState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState, resources, connState) {
    LoginState(scaffoldState, scope, resources, connState)
}
