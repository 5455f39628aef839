/*
 * Receives the WeChat app's reply to a payment and stores it as Compose state through onResp. The
 * reply's error code picks the title shown, and its error string becomes the subtitle. The button
 * closes the screen with RESULT_OK only when the code was ERR_OK, and with RESULT_CANCELED
 * otherwise.
 */
package com.ft.ftchinese.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.ui.util.ShareUtils
import com.ft.ftchinese.wxapi.shared.WxRespProgress
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where the WeChat app answers a payment. It shows what the answer says; whether the order is
 * paid is the server's to tell.
 */
class WXPayEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    private val resp = mutableStateOf<BaseResp?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = ShareUtils.createWxApi(this)
        api.handleIntent(intent, this)

        setContent {
            OTheme {
                // Before any reply arrives, the order-query title shows. ERR_OK only says the
                // payment is pending, and a cancel has its own title. Any other code counts as
                // failed.
                val title = when (resp.value?.errCode) {
                    null -> R.string.wxpay_query_order
                    BaseResp.ErrCode.ERR_OK -> R.string.wxpay_pending
                    BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.wxpay_cancelled
                    else -> R.string.wxpay_failed
                }
                WxRespProgress(
                    title = stringResource(title),
                    subTitle = resp.value?.errStr.orEmpty(),
                    onClickButton = {
                        setResult(if (resp.value?.errCode == BaseResp.ErrCode.ERR_OK) RESULT_OK else RESULT_CANCELED)
                        finish()
                    },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A reply delivered to the activity while it is already open goes through the same handler
        // and replaces resp.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        this.resp.value = resp
    }
}
