package com.ft.ftchinese.ui.subs.ftcpay

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.ftcsubs.ConfirmationResult
import com.ft.ftchinese.model.ftcsubs.FtcPayIntent
import com.ft.ftchinese.model.ftcsubs.WxPayIntent
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.SubsClient
import com.ft.ftchinese.store.InvoiceStore
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ShareUtils
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Rebuilt only when the scaffold state or connection state changes; a new scope or context alone
 * keeps the earlier FtcPayState.
 */
@Composable
fun rememberFtcPayState(
    state: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current
) = remember(state, connectionState) {
    FtcPayState(state, scope, connectionState, context)
}

/**
 * Pays an FTC price by Alipay or WeChat Pay: creates the order, hands it to the payment app, asks
 * the server whether it was paid and, once it was, confirms it. The payment apps can't be had
 * here: WeChat Pay gets its request through the OpenSDK, Alipay's SDK is not in the build, so its
 * answer can only come back through onAliPayResult.
 */
class FtcPayState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connectionState: State<ConnectionState>,
    private val context: Context,
) : BaseState(scaffoldState, scope, context.resources, connectionState) {
    var payIntent by mutableStateOf<FtcPayIntent?>(null)
        private set

    var confirmed by mutableStateOf<ConfirmationResult?>(null)
        private set

    fun createOrder(account: Account, priceId: String, method: PayMethod) {
        when (method) {
            PayMethod.ALIPAY -> launchCall({ SubsClient.createAliOrder(account, priceId) }) {
                payIntent = it.toPayIntent()
            }
            PayMethod.WXPAY -> launchCall({ SubsClient.createWxOrder(account, priceId) }) {
                payIntent = it.toPayIntent()
                launchWxPay(it)
            }
            PayMethod.STRIPE -> {}
        }
    }

    private fun launchWxPay(intent: WxPayIntent) {
        val params = intent.params.app ?: return
        val req = PayReq().apply {
            appId = params.appId
            partnerId = params.partnerId
            prepayId = params.prepayId
            nonceStr = params.nonce
            timeStamp = params.timestamp
            packageValue = params.pkg
            sign = params.signature
        }
        if (!ShareUtils.createWxApi(context).sendReq(req)) {
            showSnackBar(R.string.wechat_not_found)
        }
    }

    // Alipay's answer: 9000 is paid, 6001 cancelled by the reader.
    fun onAliPayResult(account: Account, result: AliPayResult) {
        when (result.result["resultStatus"]) {
            "9000" -> verifyPayment(account)
            "6001" -> showSnackBar(R.string.wxpay_cancelled)
            else -> showSnackBar(result.result["memo"] ?: resources.getString(R.string.wxpay_failed))
        }
    }

    // Whether the order is paid is the server's to tell; a paid one is then confirmed.
    fun verifyPayment(account: Account) {
        val pi = payIntent ?: return
        launchCall({ SubsClient.queryPayment(account, pi.order.id) }) {
            if (it.paid) {
                confirm(account, pi)
            } else {
                showSnackBar(R.string.wxpay_not_paid)
            }
        }
    }

    private fun confirm(account: Account, pi: FtcPayIntent) {
        launchCall({ SubsClient.confirmOrder(account, pi) }) {
            InvoiceStore.getInstance(context).apply {
                saveInvoices(it.invoices)
                savePurchaseAction(it.action)
            }
            payIntent = pi.withConfirmed(it.order)
            confirmed = it
        }
    }
}
