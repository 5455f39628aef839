/*
 * Loads the signed-in account's postal address and shows it as an editable form under a progress
 * overlay. AddressState holds both the address and the progress flag, and a save goes back through
 * it, so the saved result replaces the loaded address.
 */
package com.ft.ftchinese.ui.account.address

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun AddressActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState,
) {
    // With no account yet, the function returns before the load effect is set up, so loading waits
    // until an account arrives.
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberAddressState(scaffold)

    LaunchedEffect(account.id) {
        state.load(account.id)
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        // The form starts over from each address the API returns.
        state.address.value?.let {
            key(it) {
                AddressScreen(
                    address = it,
                    loading = state.progress.value,
                    onSave = { address -> state.update(account.id, address) },
                )
            }
        }
    }
}
