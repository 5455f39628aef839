/*
 * Pays one FTC price. The reader picks Alipay or WeChat Pay, createOrder produces a pay intent,
 * and verifyPayment asks the server whether it was paid. Once an order exists, the method choice
 * is locked and the button switches from subscribe to check payment. Alipay results arrive through
 * FtcPayViewModel and are handed to the pay state. A confirmed order copies its membership into
 * the saved account and calls onSuccess.
 */
package com.ft.ftchinese.ui.subs.ftcpay

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.subs.paywall.PriceCheckoutLayout
import com.ft.ftchinese.ui.subs.paywall.formatPrice
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Pays one FTC price: choose Alipay or WeChat Pay, create the order, then check with the server
 * whether it was paid. A confirmed order updates the membership and goes on to onSuccess.
 */
@Composable
fun FtcPayActivityScreen(
    userViewModel: UserViewModel,
    catalog: SubscriptionCatalog?,
    priceId: String,
    payMethod: PayMethod,
    scaffoldState: ScaffoldState,
    onSuccess: () -> Unit,
) {
    // Nothing is composed until the account is available.
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val payState = rememberFtcPayState(scaffoldState)
    val payViewModel: FtcPayViewModel = viewModel()
    val aliPayResult = payViewModel.aliPayResult.observeAsState()
    // Starts from the method carried in the route; later choices change only this local value.
    var method by remember { mutableStateOf(payMethod) }

    // Runs once for each new Alipay result. clear() afterwards keeps a handled result from being
    // processed again.
    LaunchedEffect(aliPayResult.value) {
        aliPayResult.value?.let {
            payState.onAliPayResult(account, it)
            payViewModel.clear()
        }
    }

    // Only the membership of the confirmed result replaces the account's; the rest of the account
    // is kept before navigating on.
    LaunchedEffect(payState.confirmed) {
        payState.confirmed?.let {
            userViewModel.saveAccount(account.copy(membership = it.membership))
            onSuccess()
        }
    }

    PriceCheckoutLayout(
        catalog = catalog,
        priceId = priceId,
        loading = payState.progress.value,
    ) {
        // A non-null pay intent means the order already exists, so switching payment method is
        // forbidden from here on.
        val pi = payState.payIntent
        PaymentMethodsGroup(
            selected = method,
            forbidden = pi != null,
            onSelect = { method = it },
        )

        if (pi == null) {
            // Both buttons are disabled while a request is in progress, which prevents a second
            // order or overlapping checks.
            PrimaryBlockButton(
                onClick = { payState.createOrder(account, priceId, method) },
                enabled = !payState.progress.value,
                text = stringResource(R.string.btn_subscribe_now),
            )
        } else {
            BodyText2(text = stringResource(R.string.order_id, pi.order.id))
            // The payable amount is formatted with the price's currency.
            BodyText2(text = stringResource(R.string.order_price, formatPrice(pi.price.currency, pi.order.payableAmount)))
            PrimaryBlockButton(
                onClick = { payState.verifyPayment(account) },
                enabled = !payState.progress.value,
                text = stringResource(R.string.btn_check_payment),
            )
        }
    }
}
