/*
 * Holds the actions behind the paywall's payment buttons and its auto-renew switch. The
 * Alipay/WeChat checkout checks only sign-in and then passes the price id on. The Stripe checkout
 * first stops for accounts without an id, for prices the catalog doesn't know and for a plan the
 * reader already holds through Stripe; only then does it pass its ids on. updateStripeAutoRenew
 * calls the server itself, guarded by the shared directStripeUpdating flag, and stores the
 * returned membership in both the user view model and the catalog.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogOption
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogPlan
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogProduct
import com.ft.ftchinese.repository.ApiConfig
import com.ft.ftchinese.repository.cancelSub
import com.ft.ftchinese.repository.reactivateSub
import com.ft.ftchinese.ui.auth.AuthActivity
import com.ft.ftchinese.ui.subs.SubscriptionEntryIntent
import com.ft.ftchinese.ui.subs.catalog.SubscriptionCatalogState
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val TAG = "PaywallCheckout"

/**
 * A reader who is not signed in is sent to sign in first.
 */
internal fun startFtcCatalogCheckout(
    userViewModel: UserViewModel,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    checkoutMembership: Membership,
    onFtcPayById: (String, PayMethod) -> Unit,
    product: SubscriptionCatalogProduct,
    plan: SubscriptionCatalogPlan,
    option: SubscriptionCatalogOption,
    payMethod: PayMethod,
    origin: String,
) {
    // Checks the view model's account, not checkoutMembership; a signed-out reader is sent to sign
    // in and nothing is paid.
    if (userViewModel.account == null) {
        context.toast(R.string.paywall_login_prompt)
        AuthActivity.launch(launcher, context)
        return
    }
    Log.i(TAG, "Checkout ${product.tier}/${plan.cycle} by $payMethod ($origin)")
    // Only the price id and the method go on; product and plan are used for the log alone.
    onFtcPayById(option.priceId, payMethod)
}

/**
 * Stripe needs an email: an account of WeChat alone is asked to link one. Choosing the plan of a
 * Stripe subscription in force turns its auto-renewal back on instead of subscribing again.
 */
internal fun startStripeCatalogCheckout(
    userViewModel: UserViewModel,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    setOpenDialog: (Boolean) -> Unit,
    account: Account,
    checkoutMembership: Membership,
    catalogData: SubscriptionCatalog,
    scope: CoroutineScope,
    onStripePayByIds: (String, String, String) -> Unit,
    directStripeUpdating: MutableState<Boolean>,
    catalogState: SubscriptionCatalogState,
    apiConfig: ApiConfig,
    subscriptionEntry: SubscriptionEntryIntent,
    scaffoldState: ScaffoldState,
    priceId: String,
    introductoryPriceId: String?,
    couponId: String?,
    origin: String,
) {
    // Ignores taps while an auto-renew update is in flight.
    if (directStripeUpdating.value) {
        return
    }
    if (account.id.isBlank()) {
        setOpenDialog(true)
        return
    }
    // A price the catalog doesn't hold ends the checkout without any message.
    val (product, plan) = catalogData.findByPriceId(priceId) ?: return
    // All four must match. For an active Stripe member on a tier's yearly plan, that tier's yearly
    // price counts as in force, while its monthly price goes on to a new checkout.
    val inForce = checkoutMembership.isActive && checkoutMembership.payMethod == PayMethod.STRIPE &&
        checkoutMembership.tier == product.tier && checkoutMembership.cycle == plan.cycle
    if (inForce) {
        // Already renewing: only a snackbar is shown, and nothing is charged or changed.
        if (checkoutMembership.autoRenew) {
            scope.launch {
                scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.stripe_keep_current_plan))
            }
        } else {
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
        }
        return
    }
    Log.i(TAG, "Stripe checkout ${product.tier}/${plan.cycle} ($origin)")
    // The callback takes non-null strings, so missing ids travel as empty strings; the Stripe pay
    // screen turns blanks back into null.
    onStripePayByIds(priceId, introductoryPriceId.orEmpty(), couponId.orEmpty())
}

/**
 * Turns the auto-renewal of the reader's Stripe subscription on or off, keeps the membership it
 * gives and reloads the catalog for it.
 */
internal fun updateStripeAutoRenew(
    account: Account,
    scope: CoroutineScope,
    directStripeUpdating: MutableState<Boolean>,
    userViewModel: UserViewModel,
    catalogState: SubscriptionCatalogState,
    apiConfig: ApiConfig,
    subscriptionEntry: SubscriptionEntryIntent,
    scaffoldState: ScaffoldState,
    context: Context,
    autoRenewing: Boolean,
) {
    if (directStripeUpdating.value) {
        return
    }
    // Set before the coroutine starts, so a second call in the same frame already sees it and
    // returns.
    directStripeUpdating.value = true
    scope.launch {
        val message = try {
            val result = if (autoRenewing) reactivateSub(account) else cancelSub(account)
            // The catalog is loaded with this updated account directly, because the paywall's own
            // load is keyed on the id and unionId, which this copy leaves unchanged.
            val updated = account.copy(membership = result.membership)
            userViewModel.saveAccount(updated)
            catalogState.load(apiConfig, subscriptionEntry, updated)
            context.getString(if (autoRenewing) R.string.auto_renew_on else R.string.auto_renew_off)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            when (val r = FetchResult.fromException(e)) {
                is FetchResult.LocalizedError -> context.getString(r.msgId)
                is FetchResult.TextError -> r.text
                is FetchResult.Success -> ""
            }
        }
        // Cleared before the snackbar because showSnackbar suspends until the snackbar goes away;
        // clearing it afterwards would keep the spinner up and block taps for that long.
        directStripeUpdating.value = false
        scaffoldState.snackbarHostState.showSnackbar(message)
    }
}
