/*
 * Holds the Compose state for signing in by mobile and SMS code, on top of BaseState's scaffold,
 * scope, resources and connectivity. Each action hands an AuthClient call to launchRequest, and
 * its block handles the result. requestCode shows a snackbar and calls onSent, verifySMSCode sets
 * accountLoaded or unlinkedMobile, and signUp sets accountLoaded. The UI reads these
 * mutableStateOf fields to choose what comes next.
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
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.MobileAuthParams
import com.ft.ftchinese.model.request.MobileSignUpParams
import com.ft.ftchinese.model.request.SMSCodeParams
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Signs in with a mobile and the SMS code sent to it. A verified mobile that no account has yet
 * is kept in unlinkedMobile, for the user to link it to an email account or sign up with it.
 */
@Stable
class MobileAuthState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    /**
     * The setter is private, so only verifySMSCode and signUp can change it.
     */
    var accountLoaded: Account? by mutableStateOf(null)
        private set

    /**
     * The setter is public, so the UI can also set or clear this value.
     */
    var unlinkedMobile: String? by mutableStateOf(null)

    fun requestCode(params: SMSCodeParams, onSent: () -> Unit) = launchRequest({ AuthClient.asyncRequestSMSCode(params) }) {
        showSnackBar(R.string.sms_code_sent)
        // onSent runs after the snackbar is requested, and only from the block given to
        // launchRequest.
        onSent()
    }

    fun verifySMSCode(params: MobileAuthParams) = launchRequest({ AuthClient.asyncMobileLogin(params) }) {
        // A null result means no account holds this mobile yet, so the mobile from params is kept.
        if (it == null) {
            unlinkedMobile = params.mobile
        } else {
            accountLoaded = it
        }
    }

    fun signUp(params: MobileSignUpParams) = launchRequest({ AuthClient.asyncMobileSignUp(params) }) {
        accountLoaded = it
    }
}

@Composable
fun rememberMobileAuthState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
) = remember(state, resources, connectionState) {
    MobileAuthState(state, scope, resources, connectionState)
}
