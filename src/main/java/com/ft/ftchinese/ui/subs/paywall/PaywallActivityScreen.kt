/*
 * Builds the paywall screen from the reader's account and the loaded catalog. The account comes
 * from the user view model's LiveData and the catalog is loaded into SubscriptionCatalogState.
 * Each product is drawn as a card whose buttons go either to the Alipay/WeChat route or to the
 * Stripe route. The paywall state holds two dialog flags and the directStripeUpdating flag, which
 * the checkout helpers set and read. PriceCheckoutLayout and formatPrice are reused by the
 * checkout screens to show the chosen price above their own controls.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogOption
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogPlan
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogProduct
import com.ft.ftchinese.repository.ApiConfig
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.CheckoutHeader
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.SecondaryButton
import com.ft.ftchinese.ui.components.SubsRuleContent
import com.ft.ftchinese.ui.formatter.FormatHelper
import com.ft.ftchinese.ui.subs.SubscriptionEntryIntent
import com.ft.ftchinese.ui.subs.catalog.CatalogDisplayKind
import com.ft.ftchinese.ui.subs.catalog.SubscriptionCatalogState
import com.ft.ftchinese.ui.subs.ftcpay.PaymentBrandRes
import com.ft.ftchinese.ui.subs.member.CancelStripeDialog
import com.ft.ftchinese.ui.subs.stripeAutoRenewUiState
import com.ft.ftchinese.ui.subs.trackSubscriptionEntry
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * The paywall: the catalog's products with the prices of each plan, paid by Alipay/WeChat Pay or
 * by card through Stripe, and the auto-renew switch of a Stripe subscription.
 */
@Composable
fun PaywallActivityScreen(
    userViewModel: UserViewModel,
    subscriptionEntry: SubscriptionEntryIntent,
    catalogState: SubscriptionCatalogState,
    scaffoldState: ScaffoldState,
    onFtcPay: (String, PayMethod) -> Unit,
    onStripePay: (String, String, String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null while no reader is signed in; the auto-renew row, the turn-off dialog and the Stripe
    // route each need it to be non-null.
    val account = userViewModel.accountLiveData.observeAsState().value
    val paywallState = rememberPaywallState(scaffoldState, scope)
    val apiConfig = ApiConfig.ofAuth
    val membership = account?.membership

    // A reader who signs in here comes back with the account to check out with.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only a successful result reloads the account; a cancelled sign-in leaves the screen as
        // it was.
        if (it.resultCode == Activity.RESULT_OK) {
            userViewModel.reloadAccount()
        }
    }

    // Keyed on Unit, so the entry is tracked once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        trackSubscriptionEntry(subscriptionEntry)
    }
    // Reloads the catalog whenever the account's id or unionId changes, for example from null to
    // an id after a sign-in through the launcher. A change of membership alone doesn't restart
    // this, so updateStripeAutoRenew loads the catalog itself.
    LaunchedEffect(account?.id, account?.unionId) {
        catalogState.load(apiConfig, subscriptionEntry, account)
    }

    // Confirming closes the dialog before the launch, so the dialog isn't shown again when the
    // reader comes back.
    if (paywallState.linkEmailDialog.value) {
        LinkEmailDialog(
            onConfirm = {
                paywallState.linkEmailDialog.value = false
                PaywallAuthLaunch(launcher, context)()
            },
            onDismiss = { paywallState.linkEmailDialog.value = false },
        )
    }

    // Needs a signed-in account because updateStripeAutoRenew takes a non-null Account; confirming
    // asks it to turn auto-renewal off.
    if (account != null && paywallState.autoRenewOffDialog.value) {
        CancelStripeDialog(
            onConfirm = {
                paywallState.autoRenewOffDialog.value = false
                updateStripeAutoRenew(
                    account = account,
                    scope = scope,
                    directStripeUpdating = paywallState.directStripeUpdating,
                    userViewModel = userViewModel,
                    catalogState = catalogState,
                    apiConfig = apiConfig,
                    subscriptionEntry = subscriptionEntry,
                    scaffoldState = scaffoldState,
                    context = context,
                    autoRenewing = false,
                )
            },
            onDismiss = { paywallState.autoRenewOffDialog.value = false },
        )
    }

    val catalog = catalogState.catalog
    // A signed-out reader gets a default Membership here, so this route can be built before
    // sign-in.
    val onFtc = PaywallCatalogCheckout(
        userViewModel = userViewModel,
        launcher = launcher,
        context = context,
        checkoutMembership = membership ?: Membership(),
        onFtcPayById = onFtcPay,
    )
    // Stripe is offered to a signed-in reader; others are sent to sign in.
    val onStripe: (String, String?, String?) -> Unit = if (account == null || catalog == null) {
        { _, _, _ -> PaywallAuthLaunch(launcher, context)() }
    } else {
        // Built only when both the account and the catalog exist. It gets the same
        // directStripeUpdating flag as the auto-renew toggle and the turn-off dialog.
        PaywallStripeCheckout(
            userViewModel = userViewModel,
            launcher = launcher,
            context = context,
            setOpenDialog = { paywallState.linkEmailDialog.value = it },
            account = account,
            checkoutMembership = account.membership,
            catalogData = catalog,
            scope = scope,
            onStripePayByIds = onStripePay,
            directStripeUpdating = paywallState.directStripeUpdating,
            catalogState = catalogState,
            apiConfig = apiConfig,
            subscriptionEntry = subscriptionEntry,
            scaffoldState = scaffoldState,
        )
    }

    // The spinner covers the page while the catalog loads or a direct Stripe update is in flight.
    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = catalogState.progress.value || paywallState.directStripeUpdating.value,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp16),
        ) {
            if (account != null) {
                // Whether the row shows, its texts, its checked state and whether it can be
                // toggled all come from the membership, worded for the current app language's
                // server tag.
                val autoRenew = account.membership.stripeAutoRenewUiState(AppLanguageManager.current(context).serverTag)
                if (autoRenew.visible) {
                    // A callback for the switch that takes the new checked value. It gets the
                    // setter of the turn-off dialog and the same arguments updateStripeAutoRenew
                    // takes.
                    val toggle = PaywallAutoRenewToggle(
                        setShowAutoRenewOffDialog = { paywallState.autoRenewOffDialog.value = it },
                        account = account,
                        scope = scope,
                        directStripeUpdating = paywallState.directStripeUpdating,
                        userViewModel = userViewModel,
                        catalogState = catalogState,
                        apiConfig = apiConfig,
                        subscriptionEntry = subscriptionEntry,
                        scaffoldState = scaffoldState,
                        context = context,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = autoRenew.title)
                            BodyText2(text = autoRenew.status)
                        }
                        Switch(checked = autoRenew.checked, onCheckedChange = toggle, enabled = autoRenew.canToggle)
                    }
                }
            }

            // The hero text is drawn only when the catalog marks it to show.
            catalog?.hero?.takeIf { it.show }?.let {
                Text(text = it.title, style = MaterialTheme.typography.h5)
                BodyText2(text = it.detail)
            }

            // Until a catalog has loaded, only the rules below are listed. The Stripe button
            // passes the option's nullable introductory price and coupon ids unchanged.
            catalog?.products?.forEach { product ->
                ProductCard(
                    product = product,
                    onFtc = { plan, option, method -> onFtc(product, plan, option, method) },
                    onStripe = { option -> onStripe(option.priceId, option.introductoryPriceId, option.couponId) },
                )
            }

            SubsRuleContent()
        }
    }
}

/**
 * Draws one card per product, and for each plan gives each option a price line and a row of
 * payment buttons. Options of the FTC kind get an Alipay and a WeChat Pay button; Stripe options
 * get one card button. A method for which PaymentBrandRes has no entry gets no button. The when
 * has no else branch, so a new CatalogDisplayKind won't compile until it is given its methods
 * here.
 */
@Composable
private fun ProductCard(
    product: SubscriptionCatalogProduct,
    onFtc: (SubscriptionCatalogPlan, SubscriptionCatalogOption, PayMethod) -> Unit,
    onStripe: (SubscriptionCatalogOption) -> Unit,
) {
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
        ) {
            Text(text = product.heading, style = MaterialTheme.typography.h6)
            if (product.description.isNotBlank()) {
                BodyText2(text = product.description)
            }
            product.plans.forEach { plan ->
                plan.options.forEach { option ->
                    Text(text = "${option.title} ${formatPrice(option.currency, option.amount)}/${FormatHelper.getCycle(context, plan.cycle)}")
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.dp8)) {
                        val methods = when (option.kind) {
                            CatalogDisplayKind.FTC -> listOf(PayMethod.ALIPAY, PayMethod.WXPAY)
                            CatalogDisplayKind.STRIPE -> listOf(PayMethod.STRIPE)
                        }
                        methods.forEach { method ->
                            PaymentBrandRes.of(method)?.let { brand ->
                                SecondaryButton(
                                    onClick = {
                                        if (method == PayMethod.STRIPE) onStripe(option) else onFtc(plan, option, method)
                                    },
                                    label = stringResource(brand.stringId),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The frame of a checkout: the product and the price chosen, above the checkout's own controls.
 */
@Composable
fun PriceCheckoutLayout(
    catalog: SubscriptionCatalog?,
    priceId: String,
    loading: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A pair of the product and plan that hold this price. It is null when the catalog is missing
    // or has no such price, and then only the checkout's own content is drawn.
    val found = catalog?.findByPriceId(priceId)
    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = loading,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
        ) {
            found?.let { CheckoutHeader(tier = it.first.tier) }
            // The price line needs the option inside the plan whose priceId matches, because a
            // plan can hold several options.
            found?.second?.options?.find { it.priceId == priceId }?.let {
                Text(text = "${it.title} ${formatPrice(it.currency, it.amount)}")
            }
            content()
        }
    }
}

/**
 * Known currencies, matched without regard to case, get their symbol; any other is prefixed by its
 * upper-case code and a space. So (usd, 9.5) gives $9.50 and (eur, 12.0) gives EUR 12.00. The
 * amount has two decimals, formatted in the device's default locale.
 */
fun formatPrice(currency: String, amount: Double): String {
    val symbol = when (currency.lowercase()) {
        "cny" -> "¥"
        "gbp" -> "£"
        "usd" -> "$"
        else -> currency.uppercase() + " "
    }
    return symbol + "%.2f".format(amount)
}
