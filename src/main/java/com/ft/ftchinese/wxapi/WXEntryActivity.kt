/*
 * Receives the WeChat app's reply to a sign-in and walks the user through what may follow. The
 * WeChat API hands the reply in the intent to onResp, which stores it in a state the OAuth screen
 * watches. From that screen the nav host may move to the email sign-in. From there the user can
 * merge the two accounts, sign up for a new email account, or follow the password routes. Every
 * screen shares one UserViewModel and one scaffold, and the merge and sign-up screens close the
 * activity when they succeed.
 */
package com.ft.ftchinese.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ft.ftchinese.ui.auth.password.forgotPasswordRoute
import com.ft.ftchinese.ui.auth.password.passwordRoutes
import com.ft.ftchinese.ui.components.NavHostScaffold
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.ui.util.ShareUtils
import com.ft.ftchinese.ui.wxlink.linkauth.SignInActivityScreen
import com.ft.ftchinese.ui.wxlink.linkauth.WxSignUpActivityScreen
import com.ft.ftchinese.ui.wxlink.merge.MergeActivityScreen
import com.ft.ftchinese.viewmodel.UserViewModel
import com.ft.ftchinese.wxapi.oauth.WxOAuthActivityScreen
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where the WeChat app answers a sign-in request (launchWxLogin). After signing in, an account
 * of WeChat alone may link an email account: sign in to one and merge, or sign up.
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    private val userViewModel: UserViewModel by viewModels()
    /**
     * Compose state, so setting it from onResp recomposes the OAuth screen with the new reply; it
     * is null until the API delivers one.
     */
    private val resp = mutableStateOf<BaseResp?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = ShareUtils.createWxApi(this)
        // The launching intent carries the reply; handleIntent decodes it and calls onReq or
        // onResp on this activity.
        api.handleIntent(intent, this)

        setContent {
            OTheme {
                val scaffoldState = rememberScaffoldState()
                val navController = rememberNavController()
                // The current route picks the toolbar title; it is null until the nav controller
                // has a back stack entry, and it is passed to fromRoute as it is.
                val route = navController.currentBackStackEntryAsState().value?.destination?.route

                NavHostScaffold(
                    navController = navController,
                    scaffoldState = scaffoldState,
                    title = stringResource(OAuthAppScreen.fromRoute(route).titleId),
                    startDestination = OAuthAppScreen.OAuth.name,
                    onExit = ::finish,
                ) {
                    composable(OAuthAppScreen.OAuth.name) {
                        WxOAuthActivityScreen(
                            resp = resp.value,
                            userViewModel = userViewModel,
                            onLinkEmail = { navController.navigate(OAuthAppScreen.EmailLink.name) },
                            onFinish = ::finish,
                        )
                    }
                    composable(OAuthAppScreen.EmailLink.name) {
                        // A successful sign-in goes to the merge screen, which takes the accounts
                        // to join from MergerStore.
                        SignInActivityScreen(
                            userViewModel = userViewModel,
                            scaffoldState = scaffoldState,
                            onSuccess = { navController.navigate("${OAuthAppScreen.EmailLink.name}/Merge") },
                            onForgotPassword = { navController.navigate(forgotPasswordRoute(LINK_PREFIX, it)) },
                            onSignUp = { navController.navigate("${OAuthAppScreen.EmailLink.name}/SignUp") },
                        )
                    }
                    composable("${OAuthAppScreen.EmailLink.name}/SignUp") {
                        WxSignUpActivityScreen(
                            model = userViewModel,
                            scaffoldState = scaffoldState,
                            onSuccess = ::finish,
                        )
                    }
                    composable("${OAuthAppScreen.EmailLink.name}/Merge") {
                        MergeActivityScreen(
                            userViewModel = userViewModel,
                            onSuccess = ::finish,
                        )
                    }
                    // The password routes sit under LINK_PREFIX; when they finish, the stack pops
                    // back to the email sign-in screen, which is kept because inclusive is false.
                    passwordRoutes(LINK_PREFIX, navController, scaffoldState) {
                        navController.popBackStack(OAuthAppScreen.EmailLink.name, inclusive = false)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent, and the reply it carries goes
        // through the same handler as in onCreate.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests coming from the WeChat app are ignored; only replies are acted on.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        this.resp.value = resp
    }

    companion object {
        /**
         * The EmailLink route followed by a slash, the same start the merge and sign-up routes
         * have.
         */
        private val LINK_PREFIX = "${OAuthAppScreen.EmailLink.name}/"
    }
}
