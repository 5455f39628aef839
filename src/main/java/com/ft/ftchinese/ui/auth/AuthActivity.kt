/*
 * Runs the sign-in and sign-up flows in a NavHost sharing one UserViewModel and scaffold. Each way
 * of signing in ends by saving an account into the view model. AuthApp watches that account and
 * calls signedIn when it differs from the one present at first composition, and signedIn returns
 * the result and finishes. onResume reloads the account, so a sign-in completed in another
 * activity is noticed the same way. The link-email route calls onSignedIn directly instead.
 */
package com.ft.ftchinese.ui.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.store.TokenManager
import com.ft.ftchinese.ui.auth.login.LoginScreen
import com.ft.ftchinese.ui.auth.login.LoginState
import com.ft.ftchinese.ui.auth.login.rememberLoginState
import com.ft.ftchinese.ui.auth.mobile.LinkEmailActivityScreen
import com.ft.ftchinese.ui.auth.mobile.MobileAuthActivityScreen
import com.ft.ftchinese.ui.auth.password.forgotPasswordRoute
import com.ft.ftchinese.ui.auth.password.passwordRoutes
import com.ft.ftchinese.ui.auth.signup.SignUpScreen
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.NavHostScaffold
import com.ft.ftchinese.ui.components.launchWxLogin
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.ui.util.AccountAction
import com.ft.ftchinese.ui.util.IntentsUtil
import com.ft.ftchinese.ui.util.ShareUtils
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Sign-in and sign-up. Whichever way an account is signed in (email, mobile, a WeChat sign-in
 * done meanwhile in WXEntryActivity), the activity ends with AccountAction.SignedIn.
 */
class AuthActivity : ComponentActivity() {
    /**
     * Scoped to this activity, so every route and onResume share the same account.
     */
    private val userViewModel: UserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            OTheme {
                AuthApp(
                    userViewModel = userViewModel,
                    onSignedIn = ::signedIn,
                    onExit = ::finish,
                )
            }
        }
    }

    // A WeChat sign-in is saved by WXEntryActivity while this one waits behind it.
    override fun onResume() {
        super.onResume()
        // A reload that yields a new account updates the LiveData, which AuthApp's effect turns
        // into signedIn.
        userViewModel.reloadAccount()
    }

    /**
     * The caller learns the outcome from the AccountAction name in the extra.
     */
    private fun signedIn() {
        setResult(RESULT_OK, Intent().putExtra(IntentsUtil.EXTRA_ACCOUNT_ACTION, AccountAction.SignedIn.name))
        finish()
    }

    companion object {
        /**
         * The result set in signedIn reaches the caller's launcher callback.
         */
        @JvmStatic
        fun launch(launcher: ActivityResultLauncher<Intent>, ctx: Context) {
            launcher.launch(Intent(ctx, AuthActivity::class.java))
        }
    }
}

@Composable
private fun AuthApp(
    userViewModel: UserViewModel,
    onSignedIn: () -> Unit,
    onExit: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val navController = rememberNavController()
    // Empty until the graph has a destination, which titleOf maps to the sign-in title.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route.orEmpty()

    val account by userViewModel.accountLiveData.observeAsState()
    // Captured once, so an account already stored when the screen opens is not taken as a new
    // sign-in. For example, initial null, then account A, calls onSignedIn. Initial A reloaded as
    // an equal A does not.
    val initial = remember { userViewModel.account }
    // Reruns each time the observed account changes.
    LaunchedEffect(account) {
        if (account != null && account != initial) {
            onSignedIn()
        }
    }

    NavHostScaffold(
        navController = navController,
        scaffoldState = scaffoldState,
        title = stringResource(titleOf(route)),
        startDestination = "Login",
        onExit = onExit,
    ) {
        composable("Login") {
            // EmailAuth supplies the LoginState and device token, and saves any account the state
            // gets.
            EmailAuth(scaffoldState, userViewModel) { state, token ->
                val ctx = LocalContext.current
                // loginError is always empty here, so LoginScreen's error line never shows on this
                // route.
                LoginScreen(
                    loginError = "",
                    authenticating = state.progress.value,
                    authenticate = { state.authenticate(Credentials(it.email, it.password, token)) },
                    onForgotPassword = { navController.navigate(forgotPasswordRoute("", it)) },
                    onLaunchSignUp = { navController.navigate("SignUp") },
                    footerContent = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            PlainTextButton(
                                onClick = { navController.navigate("Mobile") },
                                text = stringResource(R.string.login_by_mobile),
                            )
                            PlainTextButton(
                                onClick = { launchWxLogin(ShareUtils.createWxApi(ctx), ctx) },
                                text = stringResource(R.string.action_wx_login),
                            )
                        }
                    },
                )
            }
        }
        // The sign-up form gets its own LoginState. Going back to sign-in pops this route.
        composable("SignUp") {
            EmailAuth(scaffoldState, userViewModel) { state, token ->
                SignUpScreen(
                    initEmail = "",
                    inProgress = state.progress.value,
                    onOK = { state.signUp(Credentials(it.email, it.password, token)) },
                    onLogin = { navController.popBackStack() },
                )
            }
        }
        composable("Mobile") {
            MobileAuthActivityScreen(
                userViewModel = userViewModel,
                scaffoldState = scaffoldState,
                onLinkEmail = { navController.navigate("LinkEmail/${Uri.encode(it)}") },
            )
        }
        // A missing argument passes a null mobile to the screen.
        composable("LinkEmail/{mobile}") { entry ->
            LinkEmailActivityScreen(
                userViewModel = userViewModel,
                scaffoldState = scaffoldState,
                mobile = entry.arguments?.getString("mobile"),
                onSuccess = onSignedIn,
                onForgotPassword = { navController.navigate(forgotPasswordRoute("", it)) },
                onSignUp = { navController.navigate("SignUp") },
            )
        }
        // When the password flow finishes, the back stack returns to Login and keeps it.
        passwordRoutes("", navController, scaffoldState) {
            navController.popBackStack("Login", inclusive = false)
        }
    }
}

// Signs in or up by email with this device's token; the account it gives is saved, which ends
// this host.
@Composable
private fun EmailAuth(
    scaffoldState: ScaffoldState,
    userViewModel: UserViewModel,
    content: @Composable (LoginState, String) -> Unit,
) {
    // Each route entry gets its own LoginState but shares the activity's scaffold for messages.
    val state = rememberLoginState(scaffoldState)
    val ctx = LocalContext.current
    // The token is read once per composition of this host and sent with every credential.
    val token = remember { TokenManager.getInstance(ctx).token }
    // Once a request sets emailAccount, saving it changes the observed account, and AuthApp then
    // ends the activity.
    LaunchedEffect(state.emailAccount) {
        state.emailAccount?.let(userViewModel::saveAccount)
    }
    ProgressLayout(modifier = Modifier.fillMaxSize(), loading = state.progress.value) {
        content(state, token)
    }
}

/**
 * The route is cut at the first "/" and "?". For example, "LinkEmail/{mobile}" becomes "LinkEmail"
 * and gets the link-email title, while Mobile and any unknown route get the sign-in title.
 */
private fun titleOf(route: String) = when (route.substringBefore("/").substringBefore("?")) {
    "SignUp" -> R.string.title_sign_up
    "Mobile" -> R.string.title_login
    "LinkEmail" -> R.string.title_link_email
    "ForgotPassword" -> R.string.title_forgot_password
    "ResetPassword" -> R.string.title_reset_password
    else -> R.string.title_login
}
