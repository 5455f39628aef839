/*
 * Composes the WeChat sign-up screen. It reads the unionId from the UserViewModel account and
 * shows the sign-up form, whose submit builds Credentials with the stored device token and calls
 * SignUpLinkState.wxSignUp. Once accountLoaded is set, an effect saves the account through the
 * view model and the success screen replaces the form.
 */
package com.ft.ftchinese.ui.wxlink.linkauth

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.store.TokenManager
import com.ft.ftchinese.ui.auth.signup.SignUpScreen
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.ui.wxlink.merge.LinkSuccessScreen
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun WxSignUpActivityScreen(
    model: UserViewModel = viewModel(),
    scaffoldState: ScaffoldState,
    onSuccess: () -> Unit,
) {
    val ctx = LocalContext.current

    val wxAccount by model.accountLiveData.observeAsState()

    val unionId = wxAccount?.unionId

    // Both null and blank ids stop composition here, so no link state, form or effect is created
    // for a non-WeChat account.
    if (unionId.isNullOrBlank()) {
        ctx.toast("Not a wechat user!")
        return
    }

    val tokenManager = remember {
        TokenManager.getInstance(ctx)
    }

    val linkState = rememberSignUpLinkState(scaffoldState = scaffoldState)

    // Keyed on accountLoaded, so the save runs once for each new account value rather than on
    // every recomposition.
    LaunchedEffect(linkState.accountLoaded) {
        linkState.accountLoaded?.let {
            model.saveAccount(it)
        }
    }

    // Reads the same observable field as the effect, so the form is replaced as soon as the
    // sign-up result arrives.
    if (linkState.accountLoaded != null) {
        LinkSuccessScreen(onSuccess)
    } else {
        // The overlay and the form both read the same progress flag, so the form shows as busy
        // while the overlay is loading.
        ProgressLayout(
            modifier = Modifier.fillMaxSize(),
            loading = linkState.progress.value
        ) {
            SignUpScreen(
                initEmail = "",
                inProgress = linkState.progress.value,
                onOK = {
                    linkState.wxSignUp(
                        unionId = unionId,
                        credentials = Credentials(
                            email = it.email,
                            password = it.password,
                            deviceToken = tokenManager.token,
                        )
                    )
                }
            ) { }
        }
    }
}
