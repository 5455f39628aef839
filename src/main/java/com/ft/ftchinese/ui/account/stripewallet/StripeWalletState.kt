package com.ft.ftchinese.ui.account.stripewallet

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod
import com.ft.ftchinese.repository.createCustomer
import com.ft.ftchinese.repository.listCustomerPaymentMethods
import com.ft.ftchinese.repository.loadDefaultPaymentMethod
import com.ft.ftchinese.repository.setCusDefaultPayment
import com.ft.ftchinese.repository.setSubsDefaultPayment
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class StripeWalletState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    var inUse by mutableStateOf(PaymentMethodInUse(current = null, isDefault = false))
        private set

    // The card waiting for the reader to confirm that the subscription pays with it too.
    var confirmSubs by mutableStateOf<StripePaymentMethod?>(null)
        private set

    // The customer's default card; else the first card saved, not yet the default. A reader who
    // is no customer yet (404) has no cards.
    fun load(account: Account) = launchCall(
        call = {
            val default = try {
                loadDefaultPaymentMethod(account).body
            } catch (e: APIError) {
                if (e.statusCode != 404) throw e else null
            }
            default?.let { PaymentMethodInUse(it, true) }
                ?: PaymentMethodInUse(listCustomerPaymentMethods(account).body?.firstOrNull(), false)
        },
        onError = { e -> e is APIError && e.statusCode == 404 },
    ) {
        inUse = it
    }

    // Cards are added on Stripe's own pages, which can't be shown here: this makes sure the reader
    // is a customer, then shows the newest card saved that isn't the default.
    fun addCard(account: Account) = launchCall({
        val default = createCustomer(account).body?.defaultPaymentMethod
        listCustomerPaymentMethods(account).body
            ?.lastOrNull { it.id != default }
            ?.let { PaymentMethodInUse(it, false) }
            ?: inUse
    }) {
        inUse = it
    }

    // A subscription paid by Stripe asks first, since its card changes too.
    fun setDefault(account: Account, method: StripePaymentMethod, hasStripeSubs: Boolean) {
        if (hasStripeSubs) {
            confirmSubs = method
        } else {
            changeDefault(account, method, false)
        }
    }

    fun dismissConfirm() {
        confirmSubs = null
    }

    fun confirmSubsDefault(account: Account) {
        confirmSubs?.let { changeDefault(account, it, true) }
        confirmSubs = null
    }

    private fun changeDefault(account: Account, method: StripePaymentMethod, subs: Boolean) = launchCall({
        val customer = setCusDefaultPayment(account, method.id).body
        if (subs) {
            setSubsDefaultPayment(account, method.id)
        }
        customer?.let { PaymentMethodInUse(method, it.defaultPaymentMethod == method.id) }
    }) {
        inUse = it
    }
}

@Composable
fun rememberStripeWalletState(
    scaffold: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffold, resources) {
    StripeWalletState(scaffold, scope, resources, connState)
}
