/*
 * Holds the UI state for the three password reset steps: requesting a letter, verifying its code
 * to get a bearer, and setting the new password. Each request runs on the given coroutine scope.
 * Results reach the UI as snackbars or through the Compose-backed success and bearer fields, so
 * screens that read them recompose. rememberResetPasswordState keeps one instance across
 * recompositions until one of its keys changes.
 */
package com.ft.ftchinese.ui.auth.password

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
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.reader.PwResetBearer
import com.ft.ftchinese.model.request.PasswordResetParams
import com.ft.ftchinese.model.request.PasswordResetVerifier
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Stable
class ResetPasswordState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
): BaseState(
    scaffoldState = scaffoldState,
    scope = scope,
    resources = resources,
    connState = connState,
){

    /**
     * Only startReset sets this, and only to true when the server confirms the reset. Nothing here
     * sets it back to false.
     */
    var success by mutableStateOf(false)

    /**
     * Set once the code of the reset letter is verified: what a new password is set with.
     */
    var bearer: PwResetBearer? by mutableStateOf(null)
        /**
         * Only verifyCode can assign it, with the value returned by a successful code check.
         */
        private set

    fun requestLetter(email: String) = launchRequest({ AuthClient.asyncPasswordResetLetter(email) }) {
        showSnackBar(R.string.forgot_password_letter_sent)
    }

    /**
     * The verified result is kept as bearer, which the following step of the flow reads.
     */
    fun verifyCode(params: PasswordResetVerifier) = launchRequest({ AuthClient.asyncVerifyPwResetCode(params) }) {
        bearer = it
    }

    fun startReset(params: PasswordResetParams) {
        // With no connection nothing is sent, and progress stays false.
        if (!ensureConnected()) {
            return
        }

        progress.value = true

        scope.launch {
            val result = AuthClient.asyncResetPassword(params)

            // Progress is cleared before the result is examined, so every branch, including
            // errors, ends the loading state.
            progress.value = false

            when (result) {
                is FetchResult.LocalizedError -> showSnackBar(result.msgId)
                is FetchResult.TextError -> showSnackBar(result.text)
                is FetchResult.Success -> {
                    // A Success result carries a Boolean. False means the call went through but
                    // the password was not reset, so a failure message is shown and success stays
                    // false.
                    if (result.data) {
                        success = true
                    } else {
                        showSnackBar(R.string.reset_password_failure)
                    }
                }
            }
        }
    }
}

@Composable
fun rememberResetPasswordState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
): ResetPasswordState {
    // The scope is not a key, so a new scope alone keeps the old instance. A new scaffold state,
    // resources or connectivity state builds a fresh instance, and success and bearer are lost.
    return remember(state, resources, connState) {
        ResetPasswordState(
            scaffoldState = state,
            scope = scope,
            resources = resources,
            connState = connState,
        )
    }
}
