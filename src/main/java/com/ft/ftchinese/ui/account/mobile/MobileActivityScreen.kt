/*
 * Lets the signed-in user change the mobile number: MobileScreen requests an SMS code and submits
 * the change through MobileState. A sent code starts the countdown, and a changed account is
 * stored through the view model.
 */
package com.ft.ftchinese.ui.account.mobile

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.rememberTimerState
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun MobileActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState,
) {
    val account = userViewModel.accountLiveData.observeAsState().value
    val state = rememberMobileState(scaffold)
    val timerState = rememberTimerState()

    // Keyed on the flag, so clearing it right after starting the timer rearms the effect for the
    // next sent code.
    LaunchedEffect(state.codeSent.value) {
        if (state.codeSent.value) {
            timerState.start()
            state.codeSent.value = false
        }
    }

    if (account == null) {
        return
    }

    // updated holds only a BaseAccount, so it is folded into the current account before saving.
    // This runs in composition, on each recomposition while a value is present.
    state.updated.value?.let {
        userViewModel.saveAccount(account.withBaseAccount(it))
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        MobileScreen(
            currentMobile = account.mobile ?: "",
            loading = state.progress.value,
            timerState = timerState,
            onRequestCode = { state.requestCode(account.id, it) },
            onSave = { state.changeMobile(account.id, it) },
        )
    }
}
