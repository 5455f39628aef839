/*
 * Runs account deletion: it reads the signed-in account from the view model and sends its email
 * with the typed password through the delete-account state. It then reacts to the result, showing
 * a denial dialog when subscriptions exist and calling onDeleted on success.
 */
package com.ft.ftchinese.ui.account.delete

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.material.ScaffoldState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.AccountDropped
import com.ft.ftchinese.model.request.EmailPasswordParams
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.util.IntentsUtil
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun DeleteAccountActivityScreen(
    userViewModel: UserViewModel,
    scaffoldState: ScaffoldState,
    onDeleted: () -> Unit,
) {
    val ctx = LocalContext.current
    val account: Account? = userViewModel.accountLiveData.observeAsState().value
    val state = rememberDeleteAccountState(scaffoldState)

    // Nothing renders until an account is loaded, because every request needs its id and email.
    if (account == null) {
        return
    }

    state.dropped?.let {
        when (it) {
            // Cancel opens an email app, with a snackbar if none exists; both buttons clear the
            // result so the dialog closes.
            AccountDropped.SubsExists -> {
                AlertDeleteDenied(
                    onConfirm = state::resetDropped,
                    onCancel = {
                        val ok = IntentsUtil.sendDeleteAccountEmail(ctx, account)
                        if (!ok) {
                            state.showSnackBar(R.string.prompt_no_email_app)
                        }
                        state.resetDropped()
                    }
                )
            }
            // Any other result leaves the screen unchanged.
            AccountDropped.Success -> {
                onDeleted()
            }
            else -> {}
        }
    }

    // The same progress flag drives the overlay and the form below.
    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        DeleteAccountScreen(
            loading = state.progress.value,
            onDeleteAccount = { password ->
                state.drop(
                    userId = account.id,
                    params = EmailPasswordParams(
                        email = account.email,
                        password = password,
                    )
                )
            }
        )
    }
}
