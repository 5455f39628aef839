/*
 * Connects the stored account to a name-editing form. The current name is shown in NameScreen, and
 * a submitted name is sent with the account id to the name state. Any updated base account that
 * state reports is merged into the account and saved.
 */
package com.ft.ftchinese.ui.account.name

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier

import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun NameActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState
) {
    val savedAccount by userViewModel.accountLiveData.observeAsState()

    val state = rememberNameState(
        scaffold = scaffold
    )

    // Nothing renders until the account is loaded. The name state is created before this early
    // exit, so it stays remembered while the account is null.
    val account = savedAccount ?: return

    state.updated.value?.let {
        userViewModel.saveAccount(
            account.withBaseAccount(it)
        )
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        NameScreen(
            userName = account.userName ?: "",
            loading = state.progress.value,
        ) { newName ->
            state.changeName(
                account.id,
                newName,
            )
        }
    }
}
