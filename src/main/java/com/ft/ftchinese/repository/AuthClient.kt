/*
 * Every public call wraps one or two blocking requests in asyncResult and passes a map from HTTP
 * status to string resource. With that map, a 403 on email login shows the incorrect-password
 * text, while a status without an entry, such as 500, falls to FetchResult.fromApi. The requests
 * go through two private post helpers: one only checks for 204, and the other decodes the raw body
 * with a given serializer. Mobile login chains a second request through AccountRepo when the
 * verified number belongs to an account.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.MobileEmailLinked
import com.ft.ftchinese.model.reader.PwResetBearer
import com.ft.ftchinese.model.reader.WxSession
import com.ft.ftchinese.model.request.Credentials
import com.ft.ftchinese.model.request.MobileAuthParams
import com.ft.ftchinese.model.request.MobileLinkParams
import com.ft.ftchinese.model.request.MobileSignUpParams
import com.ft.ftchinese.model.request.PasswordResetParams
import com.ft.ftchinese.model.request.PasswordResetVerifier
import com.ft.ftchinese.model.request.SMSCodeParams
import com.ft.ftchinese.model.request.WxAuthParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sign-in, sign-up and password reset against the API's /auth routes. Each call runs on the IO
 * dispatcher and turns failures into a FetchResult error; the statuses that mean something to a
 * form get its own message.
 */
object AuthClient {
    /**
     * Read on each call, so a changed HostConfig.server applies to the next request.
     */
    private val base: String
        get() = "${ApiConfig.ofAuth.baseUrl}/auth"

    /**
     * 404 and 403 are told apart so the form can say whether the email or the password is wrong.
     */
    suspend fun asyncEmailLogin(c: Credentials) = asyncResult(
        mapOf(404 to R.string.login_email_not_found, 403 to R.string.login_incorrect_password)
    ) {
        post("/email/login", marshaller.encodeToString(Credentials.serializer(), c), Account.serializer())
    }

    /**
     * No status map here, so every API error goes through FetchResult.fromApi.
     */
    suspend fun asyncSsoLogin(token: String) = asyncResult {
        post("/sso/login", buildJsonObject { put("token", token) }.toString(), Account.serializer())
    }

    suspend fun asyncEmailSignUp(c: Credentials) = asyncResult(mapOf(422 to R.string.signup_email_taken)) {
        post("/email/signup", marshaller.encodeToString(Credentials.serializer(), c), Account.serializer())
    }

    /**
     * The result is true only on 204, and a 422 shows the invalid-mobile text.
     */
    suspend fun asyncRequestSMSCode(params: SMSCodeParams) = asyncResult(mapOf(422 to R.string.mobile_invalid)) {
        post("/mobile/verification", marshaller.encodeToString(SMSCodeParams.serializer(), params))
    }

    /**
     * The account the verified mobile belongs to, or null when it is linked to none yet.
     */
    suspend fun asyncMobileLogin(params: MobileAuthParams) = asyncResult(mapOf(404 to R.string.mobile_code_not_found)) {
        // The reply carries only the linked id, so the full account takes a second blocking
        // request on the same IO thread.
        val linked = post("/mobile/verify", marshaller.encodeToString(MobileAuthParams.serializer(), params), MobileEmailLinked.serializer())
        // A null id skips the second request and yields Success(null), and loadFtcAccount may also
        // give null on an empty body.
        linked.id?.let { AccountRepo.loadFtcAccount(it) }
    }

    /**
     * Three statuses map here: an unknown email, a wrong password, or a mobile already linked to
     * another account.
     */
    suspend fun asyncMobileLinkEmail(params: MobileLinkParams) = asyncResult(
        mapOf(404 to R.string.login_email_not_found, 403 to R.string.login_incorrect_password, 422 to R.string.mobile_link_taken)
    ) {
        post("/mobile/link", marshaller.encodeToString(MobileLinkParams.serializer(), params), Account.serializer())
    }

    suspend fun asyncMobileSignUp(params: MobileSignUpParams) = asyncResult(mapOf(422 to R.string.signup_mobile_taken)) {
        post("/mobile/signup", marshaller.encodeToString(MobileSignUpParams.serializer(), params), Account.serializer())
    }

    /**
     * The Boolean reports whether the reply was 204, so another success code gives false and not
     * an error.
     */
    suspend fun asyncPasswordResetLetter(email: String) = asyncResult(mapOf(404 to R.string.login_email_not_found)) {
        post("/password-reset/letter", buildJsonObject { put("email", email) }.toString())
    }

    suspend fun asyncVerifyPwResetCode(params: PasswordResetVerifier) = asyncResult(mapOf(404 to R.string.forgot_password_code_not_found)) {
        // A 404 means the code was not found; otherwise the reply is decoded as PwResetBearer.
        post("/password-reset/codes/verify", marshaller.encodeToString(PasswordResetVerifier.serializer(), params), PwResetBearer.serializer())
    }

    /**
     * A 404 reuses the code-not-found message of asyncVerifyPwResetCode.
     */
    suspend fun asyncResetPassword(params: PasswordResetParams) = asyncResult(mapOf(404 to R.string.forgot_password_code_not_found)) {
        post("/password-reset", marshaller.encodeToString(PasswordResetParams.serializer(), params))
    }

    suspend fun asyncWxLogin(params: WxAuthParams) = asyncResult {
        post("/wx/login", marshaller.encodeToString(WxAuthParams.serializer(), params), WxSession.serializer())
    }

    /**
     * Runs AccountRepo's blocking load inside asyncResult, so it runs on the IO dispatcher and may
     * yield Success(null).
     */
    suspend fun asyncLoadWxAccount(unionId: String) = asyncResult { AccountRepo.loadWxAccount(unionId) }

    // True when the API answered 204 No Content, as it does once the action is done.
    private fun post(path: String, body: String): Boolean = Fetch().post("$base$path")
        .setApiKey()
        .setClient()
        .send(body)
        .endString()
        .code == 204

    /**
     * it.raw is decoded with s, and a body that doesn't match s throws, which asyncResult turns
     * into fromException.
     */
    private fun <T> post(path: String, body: String, s: KSerializer<T>): T = Fetch().post("$base$path")
        .setApiKey()
        .setClient()
        .send(body)
        .endString()
        .let { marshaller.decodeFromString(s, it.raw) }
}

/**
 * Runs [block] on the IO dispatcher; an API error whose status is in [messages] gets that message.
 */
internal suspend fun <T> asyncResult(messages: Map<Int, Int> = emptyMap(), block: () -> T): FetchResult<T> =
    withContext(Dispatchers.IO) {
        try {
            // block runs here on the IO dispatcher, so the blocking Fetch calls inside it stay off
            // the caller's thread.
            FetchResult.Success(block())
        } catch (e: APIError) {
            // With mapOf(404 to R.string.login_email_not_found), a 404 becomes LocalizedError with
            // that id, while a 500 has no entry and goes to FetchResult.fromApi.
            messages[e.statusCode]?.let { FetchResult.LocalizedError(it) } ?: FetchResult.fromApi(e)
        } catch (e: Exception) {
            FetchResult.fromException(e)
        }
    }
