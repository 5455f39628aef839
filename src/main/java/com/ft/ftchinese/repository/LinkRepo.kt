package com.ft.ftchinese.repository

import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.model.request.WxLinkParams

/**
 * Joins a WeChat account to an email account: a new one (sign-up) or an existing one (link).
 * Both answer the joined account.
 */
object LinkRepo {
    suspend fun asyncSignUp(cred: Credentials, unionId: String) = asyncResult(mapOf(422 to R.string.signup_email_taken)) {
        post("/wx/signup", unionId, marshaller.encodeToString(Credentials.serializer(), cred))
    }

    suspend fun asyncLink(params: WxLinkParams, unionId: String) = asyncResult {
        post("/wx/link", unionId, marshaller.encodeToString(WxLinkParams.serializer(), params))
    }

    private fun post(path: String, unionId: String, body: String): Account = Fetch()
        .post("${ApiConfig.ofAuth.baseUrl}/auth$path")
        .setApiKey()
        .setClient()
        .addHeader("X-Union-Id", unionId)
        .send(body)
        .endString()
        .let { marshaller.decodeFromString(Account.serializer(), it.raw) }
}
