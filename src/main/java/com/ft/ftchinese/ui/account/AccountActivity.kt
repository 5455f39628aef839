/*
 * Hosts the account management screens in one Compose navigation graph. The activity creates a
 * UserViewModel, sets an OK result up front and renders AccountApp. AccountApp maps the current
 * back-stack route to an AccountAppScreen for the title and registers one destination per enum
 * value, all sharing one view model and one scaffold state. The overview screen navigates by
 * handing back an AccountAppScreen, whose name is used as the route. Deletion goes through
 * onDeleted, which logs out, replaces the result with one carrying AccountAction.Deleted and
 * finishes.
 */
package com.ft.ftchinese.ui.account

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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.account.address.AddressActivityScreen
import com.ft.ftchinese.ui.account.delete.DeleteAccountActivityScreen
import com.ft.ftchinese.ui.account.email.UpdateEmailActivityScreen
import com.ft.ftchinese.ui.account.mobile.MobileActivityScreen
import com.ft.ftchinese.ui.account.name.NameActivityScreen
import com.ft.ftchinese.ui.account.overview.AccountLoginActivityScreen
import com.ft.ftchinese.ui.account.overview.FtcAccountActivityScreen
import com.ft.ftchinese.ui.account.password.PasswordActivityScreen
import com.ft.ftchinese.ui.account.stripewallet.StripeWalletActivityScreen
import com.ft.ftchinese.ui.components.NavHostScaffold
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.ui.util.AccountAction
import com.ft.ftchinese.ui.util.IntentsUtil
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * The screens of the account host; the route is the name.
 */
enum class AccountAppScreen(@StringRes val titleId: Int) {
    /**
     * Each entry's name is its route, so renaming an entry changes its route, and fromRoute then
     * no longer finds the old one.
     */
    Overview(R.string.title_account),
    UpdateEmail(R.string.title_change_email),
    UpdateName(R.string.title_change_username),
    UpdatePassword(R.string.title_change_password),
    UpdateMobile(R.string.title_set_mobile),
    UpdateAddress(R.string.title_change_address),
    LoginActivity(R.string.title_login_security_activity),
    StripeWallet(R.string.stripe_setting),
    DeleteAccount(R.string.title_delete_account);

    companion object {
        /**
         * A null or unknown route, as before the first destination is shown, gives Overview and
         * therefore the account title.
         */
        fun fromRoute(route: String?) = values().find { it.name == route } ?: Overview
    }
}

/**
 * Hosts the account overview and the screens it opens. The result is always OK, so the caller
 * reloads the account that was changed here; after a deletion it carries AccountAction.Deleted.
 */
class AccountActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setContent, which is the only place that reads it.
     */
    private lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this activity, so the same instance survives configuration changes and is
        // shared by every screen in the graph.
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        // Set before any content is shown, so even leaving without a change returns OK.
        setResult(Activity.RESULT_OK)

        setContent {
            OTheme {
                // onDeleted logs out first, then replaces the OK result with one carrying the
                // Deleted action, and finishes last so the caller receives that result.
                AccountApp(
                    userViewModel = userViewModel,
                    onExit = { finish() },
                    onDeleted = {
                        userViewModel.logout()
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(IntentsUtil.EXTRA_ACCOUNT_ACTION, AccountAction.Deleted.name),
                        )
                        finish()
                    },
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(launcher: ActivityResultLauncher<Intent>, context: Context) {
            launcher.launch(Intent(context, AccountActivity::class.java))
        }
    }
}

@Composable
private fun AccountApp(
    userViewModel: UserViewModel,
    onExit: () -> Unit,
    onDeleted: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val navController = rememberNavController()
    // Read as state, so the title recomposes after each navigation.
    val backStackEntry = navController.currentBackStackEntryAsState()
    val currentScreen = AccountAppScreen.fromRoute(backStackEntry.value?.destination?.route)
    // Null until the LiveData holds an account; only the login-activity destination reads it.
    val account = userViewModel.accountLiveData.observeAsState().value

    NavHostScaffold(
        navController = navController,
        scaffoldState = scaffoldState,
        title = stringResource(id = currentScreen.titleId),
        startDestination = AccountAppScreen.Overview.name,
        onExit = onExit,
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
    ) {
        composable(AccountAppScreen.Overview.name) {
            // The lambda receives the chosen AccountAppScreen and navigates to its name as the
            // route.
            FtcAccountActivityScreen(userViewModel, scaffoldState) {
                navController.navigate(it.name)
            }
        }
        composable(AccountAppScreen.UpdateEmail.name) {
            UpdateEmailActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.UpdateName.name) {
            NameActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.UpdatePassword.name) {
            PasswordActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.UpdateMobile.name) {
            MobileActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.UpdateAddress.name) {
            AddressActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.LoginActivity.name) {
            // Gets the account id directly instead of the view model, and an empty id while the
            // account is null.
            AccountLoginActivityScreen(userId = account?.id ?: "")
        }
        composable(AccountAppScreen.StripeWallet.name) {
            StripeWalletActivityScreen(userViewModel, scaffoldState)
        }
        composable(AccountAppScreen.DeleteAccount.name) {
            // The only destination given onDeleted, which finishes the whole activity instead of
            // going back.
            DeleteAccountActivityScreen(userViewModel, scaffoldState, onDeleted)
        }
    }
}
