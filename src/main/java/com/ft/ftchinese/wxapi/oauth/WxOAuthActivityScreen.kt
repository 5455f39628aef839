/*
 * Turns the WeChat app's sign-in reply into a signed-in account. signIn first checks the reply's
 * error code, then compares the state this app stored with the one returned. It then exchanges the
 * code for a session, saves the session and loads the account by union ID. It returns one message
 * and, on success, the account. The screen runs signIn once for each new reply, saves any account
 * through the view model, and offers the email link when that account's email is blank.
 */
package com.ft.ftchinese.wxapi.oauth

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.WxAuthParams
import com.ft.ftchinese.repository.AuthClient
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.takeWxOAuthState
import com.ft.ftchinese.viewmodel.UserViewModel
import com.ft.ftchinese.wxapi.shared.WxRespProgress
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * What came of a WeChat sign-in: the message shown, and the account when it worked.
 */
private class OAuthOutcome(val message: String, val account: Account? = null)

/**
 * Signs in with the code of the WeChat app's answer, after checking that it answers the request
 * this app sent.
 */
private suspend fun signIn(ctx: Context, resp: SendAuth.Resp): OAuthOutcome {
    /**
     * Only ERR_OK goes on. A cancel or a denial gets its own message, and any other code shows the
     * reply's error text, or a generic failure when that text is null.
     */
    when (resp.errCode) {
        BaseResp.ErrCode.ERR_OK -> {}
        BaseResp.ErrCode.ERR_USER_CANCEL -> return OAuthOutcome(ctx.getString(R.string.oauth_canceled))
        BaseResp.ErrCode.ERR_AUTH_DENIED -> return OAuthOutcome(ctx.getString(R.string.oauth_denied))
        else -> return OAuthOutcome(resp.errStr ?: ctx.getString(R.string.prompt_login_failed))
    }

    /**
     * With no stored state to compare against, sign-in stops here with the missing-state message.
     */
    val sent = takeWxOAuthState(ctx) ?: return OAuthOutcome(ctx.getString(R.string.oauth_state_missing))
    /**
     * A reply whose state differs from the one sent is refused before its code is used.
     */
    if (sent != resp.state) {
        return OAuthOutcome(ctx.getString(R.string.oauth_state_mismatch))
    }

    val session = when (val result = AuthClient.asyncWxLogin(WxAuthParams(resp.code))) {
        is FetchResult.Success -> result.data
        is FetchResult.LocalizedError -> return OAuthOutcome(ctx.getString(result.msgId))
        is FetchResult.TextError -> return OAuthOutcome(result.text)
    }
    /**
     * The session is saved before the account is loaded, so it stays saved even when loading the
     * account fails.
     */
    SessionManager.getInstance(ctx).saveWxSession(session)

    /**
     * A success that carries no account data still ends as a failed login.
     */
    return when (val result = AuthClient.asyncLoadWxAccount(session.unionId)) {
        is FetchResult.Success -> result.data?.let { OAuthOutcome(ctx.getString(R.string.login_success), it) }
            ?: OAuthOutcome(ctx.getString(R.string.prompt_login_failed))
        is FetchResult.LocalizedError -> OAuthOutcome(ctx.getString(result.msgId))
        is FetchResult.TextError -> OAuthOutcome(result.text)
    }
}

/**
 * Shows the progress and outcome of the WeChat app's answer. An account signed in by WeChat
 * alone may go on to link an email account.
 */
@Composable
fun WxOAuthActivityScreen(
    resp: BaseResp?,
    userViewModel: UserViewModel,
    onLinkEmail: () -> Unit,
    onFinish: () -> Unit,
) {
    val ctx = LocalContext.current
    val state = rememberWxOAuthState()
    var outcome by remember { mutableStateOf<OAuthOutcome?>(null) }

    LaunchedEffect(resp) {
        // Any other reply, and the null before one arrives, starts nothing.
        if (resp !is SendAuth.Resp) {
            return@LaunchedEffect
        }
        // While sending is true the done button stays hidden.
        state.sending = true
        outcome = signIn(ctx, resp)
        state.sending = false
    }

    LaunchedEffect(outcome) {
        outcome?.account?.let(userViewModel::saveAccount)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The progress fills what the link button below leaves.
        Box(modifier = Modifier.weight(1f)) {
            WxRespProgress(
                title = outcome?.message ?: stringResource(R.string.wait_while_wx_login),
                subTitle = "",
                buttonText = if (state.sending || outcome == null) null else stringResource(R.string.btn_done),
                onClickButton = onFinish,
            )
        }

        // True only for a loaded account whose email is empty or whitespace; with no outcome or no
        // account the check gives null, which is not true.
        if (outcome?.account?.email?.isBlank() == true) {
            PlainTextButton(
                onClick = onLinkEmail,
                text = stringResource(R.string.title_link_email),
            )
        }
    }
}
