/*
 * Holds the Compose state for paying a Stripe subscription: the reader's default payment method
 * and the latest subscription result, both observable so the UI recomposes when they change.
 * rememberStripeSubState builds one instance and keeps it across recompositions. Every network
 * call goes through launchCall. loadPaymentMethod should finish before subscribe, because
 * subscribe sends whatever paymentMethod holds at that moment, null included. Both subscribe and
 * refresh pass their result to onResult, which records an active subscription or shows a warning,
 * and stores the result in either case.
 */
package com.ft.ftchinese.ui.subs.stripepay

import android.content.Context

import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod
import com.ft.ftchinese.model.stripesubs.StripeSubsResult
import com.ft.ftchinese.model.stripesubs.SubParams
import com.ft.ftchinese.repository.StripeClient
import com.ft.ftchinese.repository.createSubs
import com.ft.ftchinese.repository.refreshSub
import com.ft.ftchinese.store.InvoiceStore
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState

private const val TAG = "StripeSubState"

@Composable
fun rememberStripeSubState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    connectivityState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
): StripeSubState {
    // Keyed only on scaffoldState and connectivityState, so a new scope or context on its own does
    // not rebuild the state.
    return remember(scaffoldState, connectivityState) {
        StripeSubState(
            scaffoldState = scaffoldState,
            scope = scope,
            connectionState = connectivityState,
            context = context,
        )
    }
}

/**
 * Subscribes through Stripe with the reader's default card. A new subscription stays incomplete
 * until its first invoice is paid; refresh asks the server again.
 */
class StripeSubState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connectionState: State<ConnectionState>,
    private val context: Context,
) : BaseState(scaffoldState, scope, context.resources, connectionState) {
    var paymentMethod by mutableStateOf<StripePaymentMethod?>(null)
        private set

    var subsResult by mutableStateOf<StripeSubsResult?>(null)
        private set

    // A reader without a default card has none to show.
    fun loadPaymentMethod(account: Account) {
        launchCall(
            { StripeClient.loadDefaultPaymentMethod(account).body },
            onError = { it is APIError && it.statusCode == 404 },
        ) {
            paymentMethod = it
        }
    }

    fun subscribe(account: Account, params: SubParams) {
        // The copy replaces any defaultPaymentMethod in params with the loaded card's id, or with
        // null if no card was loaded.
        launchCall({ createSubs(account, params.copy(defaultPaymentMethod = paymentMethod?.id)) }, onSuccess = ::onResult)
    }

    fun refresh(account: Account) {
        launchCall({ refreshSub(account) }, onSuccess = ::onResult)
    }

    private fun onResult(result: StripeSubsResult) {
        // Only an active subscription saves a CREATE purchase action. Otherwise a snackbar asks
        // the reader to take further action, and the result is stored either way.
        if (result.subs.isActive) {
            InvoiceStore.getInstance(context).savePurchaseAction(PurchaseAction.CREATE)
        } else {
            showSnackBar(R.string.stripe_requires_action)
        }
        subsResult = result
    }
}
