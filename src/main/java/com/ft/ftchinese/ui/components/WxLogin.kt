package com.ft.ftchinese.ui.components

import android.content.Context
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.util.toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.UUID

private const val PREF_WX_OAUTH = "wx_oauth"
private const val KEY_STATE = "state"

/**
 * Asks the WeChat app to sign the user in. It answers wxapi.WXEntryActivity with a code and the
 * state sent here, which is kept to check that answer.
 */
fun launchWxLogin(api: IWXAPI, ctx: Context) {
    val state = UUID.randomUUID().toString()
    ctx.getSharedPreferences(PREF_WX_OAUTH, Context.MODE_PRIVATE).edit().putString(KEY_STATE, state).apply()

    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = state

    if (!api.sendReq(req)) {
        ctx.toast(R.string.wechat_not_found)
    }
}

/**
 * The state of the last sign-in request, removed as it is read: an answer may use it once.
 */
fun takeWxOAuthState(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences(PREF_WX_OAUTH, Context.MODE_PRIVATE)
    return prefs.getString(KEY_STATE, null).also {
        prefs.edit().remove(KEY_STATE).apply()
    }
}
