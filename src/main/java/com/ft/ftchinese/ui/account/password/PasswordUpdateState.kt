/*
 * Holds the UI state for changing an account password and runs the update request. changePassword
 * checks connectivity and raises progress. It then calls AccountRepo in the given scope, lowers
 * progress and maps the result to a snackbar or to one of three flags. The screen reads
 * forgotPassword, clearForm and showSuccessDialog, and calls the matching methods to set them back
 * to false. rememberPasswordState keeps one instance across recompositions and rebuilds it only
 * when its keys change.
 */
package com.ft.ftchinese.ui.account.password

import android.content.res.Resources

import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.request.PasswordUpdateParams
import com.ft.ftchinese.model.request.PwUpdateResult
import com.ft.ftchinese.repository.AccountRepo
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PasswordUpdateState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>
): BaseState(
    scaffoldState,
    scope,
    resources,
    connState
) {

    /**
     * Becomes true when the server reports that the current password does not match, and stays
     * true until closeForgotPassword.
     */
    var forgotPassword by mutableStateOf(false)
        internal set


    /**
     * A one-shot signal to the form, which holds true until onFormCleared runs so that the reset
     * happens only once.
     */
    var clearForm by mutableStateOf(false)
        internal set

    var showSuccessDialog by mutableStateOf(false)
        internal set

    fun closeForgotPassword() {
        forgotPassword = false
    }

    fun onFormCleared() {
        clearForm = false
    }

    fun dismissSuccessDialog() {
        showSuccessDialog = false
    }

    fun changePassword(
        ftcId: String,
        params: PasswordUpdateParams,
    ) {
        // With no connection the method returns early, so progress is never raised and no flag
        // changes.
        if (!ensureConnected()) {
            return
        }

        progress.value = true

        scope.launch {
            val result = AccountRepo.asyncUpdatePassword(
                ftcId,
                params
            )

            // Progress is lowered before the result is inspected, so it drops on every outcome,
            // errors included.
            progress.value = false

            when (result) {
                is FetchResult.LocalizedError ->
                    showSnackBar(result.msgId)
                is FetchResult.TextError ->
                    showSnackBar(result.text)
                is FetchResult.Success -> {
                    when(result.data) {
                        // A successful change clears the form and shows the success dialog
                        // together, while Mismatched only raises forgotPassword and leaves the
                        // inputs in place.
                        PwUpdateResult.Done -> {
                            clearForm = true
                            showSuccessDialog = true
                        }
                        PwUpdateResult.Mismatched -> {
                            forgotPassword = true
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * scope is not a remember key, so a new coroutine scope on its own does not rebuild the state.
 */
@Composable
fun rememberPasswordState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState, resources, connState) {
    PasswordUpdateState(
        scaffoldState = scaffoldState,
        scope = scope,
        resources = resources,
        connState = connState,
    )
}
