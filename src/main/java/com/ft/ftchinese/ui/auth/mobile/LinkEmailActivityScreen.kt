/*
 * Shows the form that links an email account to a mobile number, and stops early with a snackbar
 * if the mobile number is missing. On submit, it builds link parameters from the form, the mobile
 * number and the stored device token, and passes them to the link state. When that state reports a
 * loaded account, the account is saved through the view model and success is signalled.
 */
package com.ft.ftchinese.ui.auth.mobile

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.request.MobileLinkParams
import com.ft.ftchinese.store.TokenManager
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun LinkEmailActivityScreen(
    userViewModel: UserViewModel,
    scaffoldState: ScaffoldState,
    mobile: String?,
    onSuccess: () -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignUp: () -> Unit,
) {
    val ctx = LocalContext.current

    // remember keeps one TokenManager across recompositions instead of fetching it on every pass.
    val tokenManager = remember {
        TokenManager.getInstance(ctx)
    }

    val state = rememberLinkEmailState(scaffoldState = scaffoldState)

    // Null or blank input renders nothing, because the link parameters need a mobile value.
    if (mobile.isNullOrBlank()) {
        state.showSnackBar("Parameter mobile number is required!")
        return
    }

    // Persist the linked account once authentication has loaded it.
    LaunchedEffect(key1 = state.accountLoaded) {
        // The effect also runs on first composition, while accountLoaded is still null; let skips
        // that case.
        state.accountLoaded?.let {
            userViewModel.saveAccount(it)
            onSuccess()
        }
    }

    // One progress value drives both the overlay and the form's own progress flag.
    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
        content = {
            LinkEmailScreen(
                mobile = mobile,
                progress = state.progress.value,
                onSubmit = {
                    state.authenticate(
                        params = MobileLinkParams(
                            email = it.email,
                            password = it.password,
                            mobile = mobile,
                            deviceToken = tokenManager.token,
                        )
                    )
                },
                onForgotPassword = onForgotPassword,
                onSignUp = onSignUp
            )
        }
    )
}
