/*
 * Runs the purchase flow in one activity through a Compose NavHost. It starts on the paywall,
 * moves to an FTC or Stripe checkout whose price and options travel in the route, and ends on the
 * buyer-info page. One scaffold state and one catalog state are shared by every destination, so a
 * checkout reads the catalog the paywall loaded. Both checkouts finish through toBuyerInfo. The
 * toolbar title follows the current route through SubsAppScreen.fromRoute.
 */
package com.ft.ftchinese.ui.subs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.ui.components.NavHostScaffold
import com.ft.ftchinese.ui.subs.catalog.rememberSubscriptionCatalogState
import com.ft.ftchinese.ui.subs.contact.BuyerInfoActivityScreen
import com.ft.ftchinese.ui.subs.ftcpay.FtcPayActivityScreen
import com.ft.ftchinese.ui.subs.paywall.PaywallActivityScreen
import com.ft.ftchinese.ui.subs.stripepay.StripePayActivityScreen
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * The screens of the subscription host; a route starts with the name.
 */
enum class SubsAppScreen(@StringRes val titleId: Int) {
    /**
     * The enum names double as route prefixes, so renaming a constant changes the routes built and
     * matched below.
     */
    Paywall(R.string.paywall_title),
    FtcPay(R.string.title_subscription),
    StripePay(R.string.title_subscription),
    BuyerInfo(R.string.title_buyer_info);

    companion object {
        /**
         * Keeps the text before the first '/' and then before any '?'. For example,
         * FtcPay/{priceId}/{method} gives FtcPay. A null or unknown route gives Paywall, whose
         * title is then shown.
         */
        fun fromRoute(route: String?) = values().find { it.name == route?.substringBefore('/')?.substringBefore('?') } ?: Paywall
    }
}

/**
 * The paywall and its checkouts, ending on the buyer-info page. The result is always OK, so the
 * caller reloads the account a purchase changed.
 */
class SubsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Activity-scoped, so every destination sees the same account.
        val userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        // Read once from the launching intent; only the paywall destination receives it.
        val entry = SubscriptionEntryIntent.of(intent)
        // Set before any screen shows, so the caller reloads the account however the activity
        // ends.
        setResult(Activity.RESULT_OK)

        setContent {
            OTheme {
                SubsApp(userViewModel, entry, onExit = { finish() })
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(launcher: ActivityResultLauncher<Intent>, context: Context) {
            // No extras are added here, so SubscriptionEntryIntent.of receives a plain intent.
            launcher.launch(Intent(context, SubsActivity::class.java))
        }
    }
}

@Composable
private fun SubsApp(
    userViewModel: UserViewModel,
    entry: SubscriptionEntryIntent,
    onExit: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // Lives above the NavHost so the catalog survives navigation; a checkout gets null until it
    // has loaded.
    val catalogState = rememberSubscriptionCatalogState(scaffoldState)
    val navController = rememberNavController()
    // destination.route is the route pattern with its placeholders, not the filled-in values;
    // fromRoute only needs its prefix.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    // The same lambda finishes both checkouts.
    val toBuyerInfo = { navController.toBuyerInfo() }

    NavHostScaffold(
        navController = navController,
        scaffoldState = scaffoldState,
        title = stringResource(id = SubsAppScreen.fromRoute(route).titleId),
        startDestination = SubsAppScreen.Paywall.name,
        onExit = onExit,
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
    ) {
        composable(SubsAppScreen.Paywall.name) {
            PaywallActivityScreen(
                userViewModel = userViewModel,
                subscriptionEntry = entry,
                catalogState = catalogState,
                scaffoldState = scaffoldState,
                onFtcPay = { priceId, method ->
                    navController.navigate("${SubsAppScreen.FtcPay.name}/$priceId/${method.name}")
                },
                onStripePay = { priceId, introId, couponId ->
                    navController.navigate("${SubsAppScreen.StripePay.name}/$priceId?intro=$introId&coupon=$couponId")
                },
            )
        }
        // The price id and the PayMethod name are path segments. The name is parsed back with
        // valueOf, and a missing method argument falls back to ALIPAY.
        composable("${SubsAppScreen.FtcPay.name}/{priceId}/{method}") {
            val args = it.arguments
            FtcPayActivityScreen(
                userViewModel = userViewModel,
                catalog = catalogState.catalog,
                priceId = args?.getString("priceId").orEmpty(),
                payMethod = PayMethod.valueOf(args?.getString("method") ?: PayMethod.ALIPAY.name),
                scaffoldState = scaffoldState,
                onSuccess = toBuyerInfo,
            )
        }
        // intro and coupon are optional query arguments that default to an empty string. For
        // example, StripePay/p1?intro=i1&coupon= gives priceId p1, intro i1 and an empty coupon.
        composable(
            "${SubsAppScreen.StripePay.name}/{priceId}?intro={intro}&coupon={coupon}",
            arguments = listOf(
                navArgument("intro") { defaultValue = "" },
                navArgument("coupon") { defaultValue = "" },
            ),
        ) {
            val args = it.arguments
            StripePayActivityScreen(
                userViewModel = userViewModel,
                catalog = catalogState.catalog,
                priceId = args?.getString("priceId").orEmpty(),
                introductoryPriceId = args?.getString("intro").orEmpty(),
                couponId = args?.getString("coupon").orEmpty(),
                scaffoldState = scaffoldState,
                onSuccess = toBuyerInfo,
            )
        }
        // The buyer-info page leaves the activity through onExit, which finishes it with the OK
        // result already set.
        composable(SubsAppScreen.BuyerInfo.name) {
            BuyerInfoActivityScreen(
                userViewModel = userViewModel,
                scaffoldState = scaffoldState,
                onExit = onExit,
            )
        }
    }
}

// The checkout is done: back leaves the buyer-info page for the paywall.
private fun NavHostController.toBuyerInfo() {
    // popUpTo without inclusive keeps the paywall but removes the checkout from the back stack, so
    // a finished checkout cannot be reopened with back.
    navigate(SubsAppScreen.BuyerInfo.name) {
        popUpTo(SubsAppScreen.Paywall.name)
    }
}
