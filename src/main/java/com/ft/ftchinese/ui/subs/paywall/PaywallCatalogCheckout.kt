/*
 * Binds the dependencies of an FTC catalog checkout into a four-argument function object, so a
 * catalog screen can start checkout with just the chosen product, plan, option and pay method.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogOption
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogPlan
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogProduct
import com.ft.ftchinese.viewmodel.UserViewModel

internal class PaywallCatalogCheckout(
    private val userViewModel: UserViewModel,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val checkoutMembership: Membership,
    private val onFtcPayById: (String, PayMethod) -> Unit,
) : (SubscriptionCatalogProduct, SubscriptionCatalogPlan, SubscriptionCatalogOption, PayMethod) -> Unit {
    override fun invoke(
        product: SubscriptionCatalogProduct,
        plan: SubscriptionCatalogPlan,
        option: SubscriptionCatalogOption,
        payMethod: PayMethod,
    ) {
        // Forwards the four picked values along with the bound ones to startFtcCatalogCheckout and
        // tags the start as "manual". The pay-by-id callback is handed on unchanged, so that
        // function decides how it is used.
        startFtcCatalogCheckout(
            userViewModel = userViewModel,
            launcher = launcher,
            context = context,
            checkoutMembership = checkoutMembership,
            onFtcPayById = onFtcPayById,
            product = product,
            plan = plan,
            option = option,
            payMethod = payMethod,
            origin = "manual",
        )
    }
}
