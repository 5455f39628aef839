/*
 * Drives mobile sign-in through MobileAuthState. The form asks for an SMS code, and the countdown
 * starts from requestCode's callback. Submitting sends the mobile, the code and the device token
 * for verification. A loaded account is saved through the UserViewModel. Whenever the state holds
 * an unlinkedMobile, a dialog offers two paths: link it to an email account, or sign up with the
 * mobile alone.
 */
package com.ft.ftchinese.ui.auth.mobile

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.MobileAuthParams
import com.ft.ftchinese.model.request.MobileSignUpParams
import com.ft.ftchinese.model.request.SMSCodeParams
import com.ft.ftchinese.store.TokenManager
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.rememberTimerState
import com.ft.ftchinese.ui.form.MobileForm
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Sign-in with a mobile and an SMS code. A mobile that no account has yet asks whether to link it
 * to an email account (onLinkEmail) or to sign up with the mobile alone.
 */
@Composable
fun MobileAuthActivityScreen(
    userViewModel: UserViewModel,
    scaffoldState: ScaffoldState,
    onLinkEmail: (String) -> Unit,
) {
    val ctx = LocalContext.current
    // remember keeps a single TokenManager lookup across recompositions. Its token goes with both
    // the verification and the sign-up requests.
    val tokenManager = remember { TokenManager.getInstance(ctx) }
    val state = rememberMobileAuthState(scaffoldState)
    val timerState = rememberTimerState()

    // Keyed on the account, so this runs again each time a different account arrives. The null
    // check skips the run made before any account is loaded.
    LaunchedEffect(key1 = state.accountLoaded) {
        state.accountLoaded?.let {
            userViewModel.saveAccount(it)
        }
    }

    // Every way out of the dialog, including dismissing it, clears unlinkedMobile first. Otherwise
    // the next recomposition would show the dialog again.
    state.unlinkedMobile?.let { mobile ->
        AlertDialog(
            onDismissRequest = { state.unlinkedMobile = null },
            title = { Text(text = stringResource(R.string.mobile_login_dialog_title)) },
            text = { Text(text = stringResource(R.string.mobile_login_dialog_message)) },
            confirmButton = {
                TextButton(onClick = {
                    state.unlinkedMobile = null
                    onLinkEmail(mobile)
                }) {
                    Text(text = stringResource(R.string.mobile_login_dialog_positive_buton))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    state.unlinkedMobile = null
                    state.signUp(MobileSignUpParams(mobile = mobile, deviceToken = tokenManager.token))
                }) {
                    Text(text = stringResource(R.string.mobile_login_dialog_negative_button))
                }
            },
        )
    }

    ProgressLayout(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        loading = state.progress.value,
    ) {
        // defaultMobile is empty, so the user always types the mobile. The form gets the same
        // progress flag that drives the overlay.
        MobileForm(
            defaultMobile = "",
            loading = state.progress.value,
            timerState = timerState,
            buttonText = stringResource(R.string.btn_login),
            onRequestCode = {
                state.requestCode(SMSCodeParams(it)) {
                    // The countdown starts from the callback handed to requestCode, not directly
                    // on the tap.
                    timerState.start()
                }
            },
            onSave = {
                state.verifySMSCode(MobileAuthParams(it.mobile, it.code, tokenManager.token))
            },
        )
    }
}
