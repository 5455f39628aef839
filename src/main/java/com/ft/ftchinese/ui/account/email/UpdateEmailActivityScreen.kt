/*
 * Shows the email update form for the loaded account, sends its actions to a remembered update
 * state, and saves any changed account through the view model.
 */
package com.ft.ftchinese.ui.account.email

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun UpdateEmailActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState
) {
    val account = userViewModel.accountLiveData.observeAsState().value

    // Created before the null check, so it is remembered on every composition.
    val state = rememberUpdateEmailState(scaffold)

    // Nothing is drawn until the account live data holds a value.
    if (account == null) {
        return
    }

    // An update result is merged into the current account and saved.
    state.updated.value?.let {
        userViewModel.saveAccount(account.withBaseAccount(it))
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value
    ) {
        UpdateEmailScreen(
            currentEmail = account.email,
            verified = account.isVerified,
            loading = state.progress.value,
            onSendVerify = {
                state.requestVrfLetter(account.id)
            },
            onUpdateEmail = {
                state.updateEmail(account.id, it)
            }
        )
    }
}
