/*
 * Shows the reader's Stripe card and lets them make it the default or add one, all through
 * StripeWalletState. Cards load once per account id, and a pending confirmSubs opens a
 * confirmation before a subscription's card changes.
 */
package com.ft.ftchinese.ui.account.stripewallet

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun StripeWalletActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState,
) {
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberStripeWalletState(scaffold)

    LaunchedEffect(account.id) {
        state.load(account)
    }

    if (state.confirmSubs != null) {
        AlertModifySubsPaymentMethod(
            onDismiss = state::dismissConfirm,
            onConfirm = { state.confirmSubsDefault(account) },
        )
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        // The flag passed to setDefault is true only for an active membership paid with Stripe;
        // then setDefault holds the card for the confirmation dialog instead of changing the
        // default at once.
        StripeWalletScreen(
            loading = state.progress.value,
            paymentMethod = state.inUse.current,
            isDefault = state.inUse.isDefault,
            onSetDefault = {
                val m = account.membership
                state.setDefault(account, it, m.isActive && m.payMethod == PayMethod.STRIPE)
            },
            onAddCard = { state.addCard(account) },
        )
    }
}
