package com.ft.ftchinese.ui.subs.stripepay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.stripesubs.SubParams
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.ui.components.CheckoutHeader
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.subs.paywall.formatPrice
import com.ft.ftchinese.ui.theme.Dimens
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
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberStripeSubState(scaffoldState)
    val found = catalog?.findByPriceId(priceId)
    val option = found?.second?.options?.find { it.priceId == priceId }

    LaunchedEffect(Unit) {
        state.loadPaymentMethod(account)
    }

    LaunchedEffect(state.subsResult) {
        state.subsResult?.takeIf { it.subs.isActive }?.let {
            userViewModel.saveAccount(account.copy(membership = it.membership))
            onSuccess()
        }
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
        ) {
            found?.let { CheckoutHeader(tier = it.first.tier) }
            option?.let { Text(text = "${it.title} ${formatPrice(it.currency, it.amount)}") }

            PaymentMethodSelector(
                card = state.paymentMethod?.card,
                clickable = false,
                onClick = {},
            )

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
                PrimaryBlockButton(
                    onClick = { state.refresh(account) },
                    enabled = !state.progress.value,
                    text = stringResource(R.string.btn_check_payment),
                )
            }
        }
    }
}
