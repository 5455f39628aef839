/*
 * Signs a reader into an email account while a WeChat account is already loaded, so that the two
 * accounts can be merged. The WeChat account comes from the user view model. Sign-in happens
 * through the shared login state, either with email and password from the form or with an SSO
 * token. When that state exposes an email account, a merger pairing both accounts is stored in
 * MergerStore and onSuccess is called.
 */
package com.ft.ftchinese.ui.wxlink.linkauth

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.model.enums.LoginMethod
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.store.TokenManager
import com.ft.ftchinese.ui.auth.login.LoginScreen
import com.ft.ftchinese.ui.auth.login.rememberLoginState
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.ui.wxlink.merge.MergerStore
import com.ft.ftchinese.ui.wxlink.merge.WxEmailMerger
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun SignInActivityScreen(
    userViewModel: UserViewModel = viewModel(),
    scaffoldState: ScaffoldState,
    ssoToken: String? = null,
    onSuccess: () -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignUp: () -> Unit,
) {
    val context = LocalContext.current

    val wxAccount: Account? = userViewModel.accountLiveData.observeAsState().value
    // On null the composable returns before any login state or effects are created; it recomposes
    // when accountLiveData emits.
    if (wxAccount == null) {
        context.toast("Not logged in")
        return
    }

    val tokenManager = remember { TokenManager.getInstance(context) }

    val state = rememberLoginState(
        scaffoldState = scaffoldState
    )

    // Once the email account is signed in, store it for merging with the wechat account.
    LaunchedEffect(state.emailAccount) {
        // The effect is keyed on emailAccount, so it runs again for each new account; the initial
        // null exits early.
        val emailAccount = state.emailAccount ?: return@LaunchedEffect

        // The merger's base is the WeChat account's loginMethod, falling back to WECHAT when that
        // is null.
        MergerStore.setMerger(WxEmailMerger(
            emailAcnt = emailAccount,
            wxAcnt = wxAccount,
            base = wxAccount.loginMethod ?: LoginMethod.WECHAT
        ))

        onSuccess()
    }

    LaunchedEffect(ssoToken) {
        // Keyed on ssoToken, this runs once per distinct token; a null or blank token leaves the
        // form for manual sign-in.
        if (ssoToken.isNullOrBlank()) {
            return@LaunchedEffect
        }

        state.authenticateSso(ssoToken)
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value
    ) {
        // The same progress flag drives both the overlay and the form's authenticating state.
        LoginScreen(
            loginError = "",
            authenticating = state.progress.value,
            authenticate = {
                state.authenticate(
                    Credentials(
                        email = it.email,
                        password = it.password,
                        deviceToken = tokenManager.token
                    )
                )
            },
            onForgotPassword = onForgotPassword,
            onLaunchSignUp = onSignUp,
            footerContent = {}
        )
    }
}
