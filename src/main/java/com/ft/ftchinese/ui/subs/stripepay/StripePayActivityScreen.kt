/*
 * Runs the Stripe subscription screen. It loads the reader's default payment method once and
 * subscribes with the price, introductory price and coupon passed in. It watches the result in the
 * Stripe sub state and saves the new membership only when the returned subscription is active.
 */
package com.ft.ftchinese.ui.subs.stripepay

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.stripesubs.SubParams
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.subs.paywall.PriceCheckoutLayout
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Subscribes to a Stripe price with the reader's default card. Cards are added on Stripe's own
 * pages, which its SDK opens; it is not in this build, so the add-card entry stays disabled.
 * The subscription goes on to onSuccess once the server reports it active.
 */
@Composable
fun StripePayActivityScreen(
    userViewModel: UserViewModel,
    catalog: SubscriptionCatalog?,
    priceId: String,
    introductoryPriceId: String,
    couponId: String,
    scaffoldState: ScaffoldState,
    onSuccess: () -> Unit,
) {
    // Nothing is drawn until an account is present.
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberStripeSubState(scaffoldState)

    LaunchedEffect(Unit) {
        state.loadPaymentMethod(account)
    }

    // Restarts for each new result; an inactive result leaves the screen open with the
    // check-payment button.
    LaunchedEffect(state.subsResult) {
        state.subsResult?.takeIf { it.subs.isActive }?.let {
            userViewModel.saveAccount(account.copy(membership = it.membership))
            onSuccess()
        }
    }

    PriceCheckoutLayout(
        catalog = catalog,
        priceId = priceId,
        loading = state.progress.value,
    ) {
        PaymentMethodSelector(
            card = state.paymentMethod?.card,
            clickable = false,
            onClick = {},
        )

        // Blank ids, the form in which the paywall sends missing ones, become null in SubParams.
        if (state.subsResult == null) {
            PrimaryBlockButton(
                onClick = {
                    state.subscribe(
                        account,
                        SubParams(
                            priceId = priceId,
                            introductoryPriceId = introductoryPriceId.ifBlank { null },
                            coupon = couponId.ifBlank { null },
                        )
                    )
                },
                enabled = !state.progress.value,
                text = stringResource(R.string.btn_subscribe_now),
            )
        } else {
            // Once a result exists, the button asks the state to refresh it instead of subscribing
            // again.
            PrimaryBlockButton(
                onClick = { state.refresh(account) },
                enabled = !state.progress.value,
                text = stringResource(R.string.btn_check_payment),
            )
        }
    }
}
