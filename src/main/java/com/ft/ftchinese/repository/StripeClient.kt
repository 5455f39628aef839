package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.PaymentMethodParams
import com.ft.ftchinese.model.stripesubs.StripeCustomer
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod
import com.ft.ftchinese.model.stripesubs.StripeSubs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app API's Stripe calls: a reader's customer (keyed by the X-User-Id reader) and its cards.
 * An error status throws APIError.
 */
object StripeClient {
    private val base: String
        get() = "${ApiConfig.ofAuth.baseUrl}/stripe"

    private suspend inline fun <reified T> Fetch.endJson(account: Account): HttpResp<T> =
        withContext(Dispatchers.IO) {
            val resp = setApiKey().setUserId(account.id).noCache().endString()
            HttpResp(
                resp.message,
                resp.code,
                resp.body?.takeIf { it.isNotBlank() }?.let { marshaller.decodeFromString<T>(it) },
                resp.raw,
            )
        }

    private fun Fetch.sendDefault(id: String) =
        send(marshaller.encodeToString(PaymentMethodParams.serializer(), PaymentMethodParams(id)))

    suspend fun createCustomer(account: Account): HttpResp<StripeCustomer> =
        Fetch().post("$base/customers").endJson(account)

    suspend fun listCustomerPaymentMethods(account: Account): HttpResp<List<StripePaymentMethod>> =
        Fetch().get("$base/customers/payment-methods").endJson(account)

    suspend fun loadDefaultPaymentMethod(account: Account): HttpResp<StripePaymentMethod> =
        Fetch().get("$base/customers/default-payment-method").endJson(account)

    suspend fun retrievePaymentMethod(
        account: Account,
        id: String,
        refresh: Boolean,
    ): HttpResp<StripePaymentMethod> =
        Fetch().get("$base/payment-methods")
            .addQuery("id", id)
            .addQuery("refresh", refresh.toString())
            .endJson(account)

    suspend fun setCusDefaultPayment(account: Account, paymentMethodId: String): HttpResp<StripeCustomer> =
        Fetch().post("$base/customers/default-payment-method").sendDefault(paymentMethodId).endJson(account)

    suspend fun setSubsDefaultPayment(account: Account, paymentMethodId: String): HttpResp<StripeSubs> =
        Fetch().post("$base/subs/default-payment-method").sendDefault(paymentMethodId).endJson(account)
}
