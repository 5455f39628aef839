/*
 * Calls the account routes of the API, which are mostly set up by the private fetch helper with
 * the API key, the user id and no caching. Each reply is either decoded by endJson or reduced to
 * its success flag by endOk. refresh chooses the wechat or the ftc load from the account it is
 * given, and asyncUpdatePassword folds every failure into a FetchResult.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Address
import com.ft.ftchinese.model.reader.BaseAccount
import com.ft.ftchinese.model.reader.WxSession
import com.ft.ftchinese.model.request.EmailPasswordParams
import com.ft.ftchinese.model.request.MobileFormValue
import com.ft.ftchinese.model.request.PasswordUpdateParams
import com.ft.ftchinese.model.request.PwUpdateResult
import com.ft.ftchinese.model.request.SMSCodeParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The reader's account on the API, addressed by the X-User-Id header (X-Union-Id for a wechat
 * account). All but asyncUpdatePassword block; an error status throws APIError.
 */
object AccountRepo {
    /**
     * Read on each use, so it follows the current HostConfig.server through Endpoint.
     */
    private val base: String
        get() = Endpoint.account

    /**
     * Shared setup for the routes keyed by ftc id; loadWxAccount and refreshWxInfo set their
     * headers themselves.
     */
    private fun fetch(fetch: Fetch, ftcId: String) = fetch.setApiKey().setUserId(ftcId).noCache()

    /**
     * A missing or blank body yields null instead of a decode error, so an empty 200 reply becomes
     * null.
     */
    private inline fun <reified T> Fetch.endJson(): T? =
        endString().body?.takeIf { it.isNotBlank() }?.let { marshaller.decodeFromString<T>(it) }

    /**
     * Only the success flag is read, and use closes the response afterwards.
     */
    private fun Fetch.endOk(): Boolean = endOrThrow().use { it.isSuccessful }

    fun loadFtcAccount(ftcId: String): Account? =
        fetch(Fetch().get(base), ftcId).endJson()

    /**
     * Addressed by X-Union-Id instead of X-User-Id, under the /wx path.
     */
    fun loadWxAccount(unionId: String): Account? =
        Fetch().get("$base/wx").setApiKey().addHeader("X-Union-Id", unionId).noCache().endJson()

    // A wechat-only account has no ftc id and is loaded by its union id; the login method is the
    // device's, so it is kept.
    fun refresh(account: Account): Account? {
        // A blank id with no unionId returns null without sending any request.
        val loaded = if (account.id.isBlank()) {
            account.unionId?.let { loadWxAccount(it) }
        } else {
            loadFtcAccount(account.id)
        }
        return loaded?.copy(loginMethod = account.loginMethod)
    }

    /**
     * Sends no body, and the result is only whether the status was successful.
     */
    fun refreshWxInfo(session: WxSession): Boolean =
        Fetch().post("$base/wx/refresh").setApiKey().addHeader("X-Union-Id", session.unionId).endOk()

    /**
     * The body is a one-field JSON object, e.g. {"userName":"x"}, and the reply is decoded as the
     * updated BaseAccount.
     */
    fun updateUserName(ftcId: String, name: String): BaseAccount? =
        fetch(Fetch().patch("$base/name"), ftcId)
            .send(buildJsonObject { put("userName", name) }.toString())
            .endJson()

    fun updateEmail(ftcId: String, email: String): BaseAccount? =
        fetch(Fetch().patch("$base/email"), ftcId)
            .send(buildJsonObject { put("email", email) }.toString())
            .endJson()

    fun requestVerification(ftcId: String): Boolean =
        fetch(Fetch().post("$base/email/request-verification"), ftcId).endOk()

    fun requestSMSCode(ftcId: String, params: SMSCodeParams): Boolean =
        fetch(Fetch().post("$base/mobile/verification"), ftcId)
            .send(marshaller.encodeToString(SMSCodeParams.serializer(), params))
            .endOk()

    fun updateMobile(ftcId: String, params: MobileFormValue): BaseAccount? =
        fetch(Fetch().patch("$base/mobile"), ftcId)
            .send(marshaller.encodeToString(MobileFormValue.serializer(), params))
            .endJson()

    fun loadAddress(ftcId: String): Address? =
        fetch(Fetch().get("$base/address"), ftcId).endJson()

    fun updateAddress(ftcId: String, address: Address): Address? =
        fetch(Fetch().patch("$base/address"), ftcId)
            .send(marshaller.encodeToString(Address.serializer(), address))
            .endJson()

    // The API refuses with 422 while the account has a valid subscription.
    fun deleteAccount(ftcId: String, params: EmailPasswordParams): Boolean =
        fetch(Fetch().post("$base/delete"), ftcId)
            .send(marshaller.encodeToString(EmailPasswordParams.serializer(), params))
            .endOk()

    // 403 means the current password is wrong.
    suspend fun asyncUpdatePassword(
        ftcId: String,
        params: PasswordUpdateParams,
    ): FetchResult<PwUpdateResult> = withContext(Dispatchers.IO) {
        try {
            fetch(Fetch().patch("$base/password"), ftcId)
                .send(marshaller.encodeToString(PasswordUpdateParams.serializer(), params))
                .endOk()
            // Done is returned whenever the request above finished without throwing.
            FetchResult.Success(PwUpdateResult.Done)
        } catch (e: APIError) {
            // Because 403 is an answer the form expects, it becomes Success(Mismatched) and not an
            // error; any other status goes through FetchResult.fromApi.
            if (e.statusCode == 403) FetchResult.Success(PwUpdateResult.Mismatched) else FetchResult.fromApi(e)
        } catch (e: Exception) {
            // Any other exception, such as an I/O or decode failure, becomes
            // FetchResult.fromException.
            FetchResult.fromException(e)
        }
    }
}
