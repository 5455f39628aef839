package com.ft.ftchinese.ui.wxlink.linkauth

import android.content.res.Resources

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.repository.LinkRepo
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keyed only on scaffoldState: scope, resources and connState are captured at first creation and
 * ignored on later calls.
 */
@Composable
fun rememberSignUpLinkState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState) {
    SignUpLinkState(
        scaffoldState = scaffoldState,
        scope = scope,
        resources = resources,
        connState = connState,
    )
}

class SignUpLinkState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(
    scaffoldState = scaffoldState,
    scope = scope,
    resources = resources,
    connState = connState,
) {

    /**
     * Stays null until a sign-up succeeds. Setting it drives the screen to save the account and
     * leave the form.
     */
    var accountLoaded: Account? by mutableStateOf(null)

    fun wxSignUp(
        unionId: String,
        credentials: Credentials
    ) {
        // When offline, this returns before progress is set, so the form never enters a loading
        // state.
        if (!ensureConnected()) {
            return
        }

        progress.value = true

        scope.launch {
            val result = LinkRepo.asyncSignUp(
                cred = credentials,
                unionId = unionId
            )

            // Cleared before branching so every result, error or success, re-enables the form.
            progress.value = false

            when (result) {
                is FetchResult.LocalizedError -> {
                    showSnackBar(result.msgId)
                }
                is FetchResult.TextError -> {
                    showSnackBar(result.text)
                }
                is FetchResult.Success -> {
                    accountLoaded = result.data
                }
            }
        }
    }
}
