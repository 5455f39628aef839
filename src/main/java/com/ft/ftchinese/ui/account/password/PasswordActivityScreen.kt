/*
 * Shows the password change form for the signed-in account, driven by the state from
 * rememberPasswordState. Saving sends the account id and the form's value to changePassword. The
 * state's flags open a mismatch alert or a success dialog, and clearForm with onFormCleared lets
 * the state have the form emptied and be told when that is done. Nothing shows until an account is
 * loaded.
 */
package com.ft.ftchinese.ui.account.password

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun PasswordActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState,
) {
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberPasswordState(scaffold)

    // Both buttons of the alert only close it.
    if (state.forgotPassword) {
        AlertPasswordMismatch(
            onConfirm = state::closeForgotPassword,
            onDismiss = state::closeForgotPassword,
        )
    }

    if (state.showSuccessDialog) {
        SimpleDialog(
            title = stringResource(id = R.string.title_change_password),
            text = stringResource(id = R.string.prompt_password_updated),
            onDismiss = state::dismissSuccessDialog,
            onConfirm = state::dismissSuccessDialog,
        )
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        PasswordScreen(
            loading = state.progress.value,
            clearForm = state.clearForm,
            onFormCleared = state::onFormCleared,
            onSave = { state.changePassword(account.id, it) },
        )
    }
}
