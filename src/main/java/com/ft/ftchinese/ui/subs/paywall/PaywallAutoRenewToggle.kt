/*
 * Turns an auto-renew switch change into an action: switching on sends a Stripe auto-renew update
 * at once through updateStripeAutoRenew, while switching off only raises the confirmation dialog
 * flag and sends nothing. The class holds the many values that update needs, so it can be passed
 * as a plain (Boolean) -> Unit callback.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.ApiConfig
import com.ft.ftchinese.ui.subs.SubscriptionEntryIntent
import com.ft.ftchinese.ui.subs.catalog.SubscriptionCatalogState
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.CoroutineScope

internal class PaywallAutoRenewToggle(
    private val setShowAutoRenewOffDialog: (Boolean) -> Unit,
    private val account: Account,
    private val scope: CoroutineScope,
    private val directStripeUpdating: MutableState<Boolean>,
    private val userViewModel: UserViewModel,
    private val catalogState: SubscriptionCatalogState,
    private val apiConfig: ApiConfig,
    private val subscriptionEntry: SubscriptionEntryIntent,
    private val scaffoldState: ScaffoldState,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            // Every bound value goes through unchanged; the only fixed argument is autoRenewing =
            // true, which matches the checked state.
            updateStripeAutoRenew(
                account = account,
                scope = scope,
                directStripeUpdating = directStripeUpdating,
                userViewModel = userViewModel,
                catalogState = catalogState,
                apiConfig = apiConfig,
                subscriptionEntry = subscriptionEntry,
                scaffoldState = scaffoldState,
                context = context,
                autoRenewing = true,
            )
        } else {
            // Turning auto-renew off needs confirmation first.
            setShowAutoRenewOffDialog(true)
        }
    }
}
