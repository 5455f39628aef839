/*
 * Talks to the app API for the paywall catalog and for orders paid by Alipay or WeChat Pay. Every
 * request goes through reader, which sets the API key, client headers and no-cache and identifies
 * the reader. It then ends in body, which runs on the IO dispatcher and requires a non-blank text,
 * and each caller decodes that text into its own type. createOrder is shared by the Alipay and
 * WeChat order calls, which differ only in the pay method symbol sent and the intent type decoded.
 * PaywallTracker.from is read when the order is made, so the campaign code sent is whatever the
 * current paywall visit set.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.ftcsubs.AliPayIntent
import com.ft.ftchinese.model.ftcsubs.ConfirmationResult
import com.ft.ftchinese.model.ftcsubs.FtcPayIntent
import com.ft.ftchinese.model.ftcsubs.PaymentResult
import com.ft.ftchinese.model.ftcsubs.WxPayIntent
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.tracking.PaywallTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The paywall's catalog and the orders paid by Alipay or WeChat Pay. The reader is sent as
 * X-User-Id, or X-Union-Id for an account of WeChat alone. An error status throws APIError.
 */
object SubsClient {
    /**
     * Order calls use this base, while loadCatalog takes its base URL from the ApiConfig passed
     * in.
     */
    private val base: String
        get() = ApiConfig.ofAuth.baseUrl

    /**
     * A non-blank id wins over the union id. For example, an id of "" with unionId "u1" sends
     * X-Union-Id: u1. A null account sends no reader header at all.
     */
    private fun Fetch.reader(account: Account?): Fetch {
        setApiKey().setClient().noCache()
        return when {
            account == null -> this
            account.id.isNotBlank() -> setUserId(account.id)
            else -> addHeader("X-Union-Id", account.unionId.orEmpty())
        }
    }

    /**
     * A null or blank body is turned into APIError(500, "Empty response"), so callers never decode
     * an empty string.
     */
    private suspend fun Fetch.body(): String = withContext(Dispatchers.IO) {
        endString().body?.takeIf { it.isNotBlank() } ?: throw APIError(500, "Empty response")
    }

    // The server may tailor the catalog to the entry's tier and campaign.
    suspend fun loadCatalog(apiConfig: ApiConfig, account: Account?, tier: Tier?, campaignCode: String?): SubscriptionCatalog {
        // tier and ccode are added only when they are non-null; with both null the request is the
        // plain catalog path.
        val fetch = Fetch().get("${apiConfig.baseUrl}/paywall/catalog").reader(account)
        tier?.let { fetch.addQuery("tier", it.symbol) }
        campaignCode?.let { fetch.addQuery("ccode", it) }
        return marshaller.decodeFromString(SubscriptionCatalog.serializer(), fetch.body())
    }

    /**
     * Returns the raw JSON text so that each caller can decode its own intent type from it.
     */
    private suspend fun createOrder(account: Account, priceId: String, method: PayMethod): String =
        Fetch().post("$base/orders").reader(account)
            .send(buildJsonObject {
                put("priceId", priceId)
                put("payMethod", method.symbol)
                // ccode is present only while a paywall source is set; otherwise the order carries
                // just priceId and payMethod.
                PaywallTracker.from?.let { put("ccode", it.ccode) }
            }.toString())
            .body()

    suspend fun createAliOrder(account: Account, priceId: String): AliPayIntent =
        marshaller.decodeFromString(AliPayIntent.serializer(), createOrder(account, priceId, PayMethod.ALIPAY))

    suspend fun createWxOrder(account: Account, priceId: String): WxPayIntent =
        marshaller.decodeFromString(WxPayIntent.serializer(), createOrder(account, priceId, PayMethod.WXPAY))

    /**
     * The order id goes in the "id" query and the reader headers are added after it; the text is
     * decoded as a PaymentResult.
     */
    suspend fun queryPayment(account: Account, orderId: String): PaymentResult =
        marshaller.decodeFromString(
            PaymentResult.serializer(),
            Fetch().get("$base/orders/payment").addQuery("id", orderId).reader(account).body()
        )

    // The server refuses an order it has no payment for.
    suspend fun confirmOrder(account: Account, pi: FtcPayIntent): ConfirmationResult =
        marshaller.decodeFromString(
            ConfirmationResult.serializer(),
            Fetch().post("$base/orders/confirm").addQuery("id", pi.order.id).reader(account).body()
        )
}
