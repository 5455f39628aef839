/*
 * Binds the state needed for a Stripe catalog checkout into a (String, String?, String?) -> Unit,
 * so a screen can start checkout from only a price id plus an optional introductory price id and
 * coupon id. Calling it forwards every bound value, including the dialog setter, the shared
 * directStripeUpdating flag and the scaffold state, to startStripeCatalogCheckout, which decides
 * how they are used.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.repository.ApiConfig
import com.ft.ftchinese.ui.subs.SubscriptionEntryIntent
import com.ft.ftchinese.ui.subs.catalog.SubscriptionCatalogState
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * directStripeUpdating is a MutableState held by reference, so any change
 * startStripeCatalogCheckout makes to it is seen by whoever created it, including composables that
 * read it.
 */
internal class PaywallStripeCheckout(
    private val userViewModel: UserViewModel,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val setOpenDialog: (Boolean) -> Unit,
    private val account: Account,
    private val checkoutMembership: Membership,
    private val catalogData: SubscriptionCatalog,
    private val scope: CoroutineScope,
    private val onStripePayByIds: (String, String, String) -> Unit,
    private val directStripeUpdating: MutableState<Boolean>,
    private val catalogState: SubscriptionCatalogState,
    private val apiConfig: ApiConfig,
    private val subscriptionEntry: SubscriptionEntryIntent,
    private val scaffoldState: ScaffoldState,
) : (String, String?, String?) -> Unit {
    /**
     * priceId is required, while the introductory price and coupon ids may be null; for example, a
     * plain price with no offer passes null for both.
     */
    override fun invoke(
        priceId: String,
        introductoryPriceId: String?,
        couponId: String?,
    ) {
        // The two optional ids go through unchanged, null included.
        // The origin is always "manual".
        startStripeCatalogCheckout(
            userViewModel = userViewModel,
            launcher = launcher,
            context = context,
            setOpenDialog = setOpenDialog,
            account = account,
            checkoutMembership = checkoutMembership,
            catalogData = catalogData,
            scope = scope,
            onStripePayByIds = onStripePayByIds,
            directStripeUpdating = directStripeUpdating,
            catalogState = catalogState,
            apiConfig = apiConfig,
            subscriptionEntry = subscriptionEntry,
            scaffoldState = scaffoldState,
            priceId = priceId,
            introductoryPriceId = introductoryPriceId,
            couponId = couponId,
            origin = "manual",
        )
    }
}
