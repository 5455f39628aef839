/*
 * Fetches one page of a user's login activity on the IO dispatcher and decodes the JSON body into
 * an AccountLoginActivityResponse. The request carries the API key, the user id, the device locale
 * as Accept-Language and a no-cache directive.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.fetch.marshaller
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AccountLoginActivityRepo {

    /**
     * Throws IllegalStateException when the response has no body; a null cursor asks for the page
     * without a cursor query.
     */
    suspend fun load(userId: String, cursor: String? = null): AccountLoginActivityResponse {
        return withContext(Dispatchers.IO) {
            Fetch()
                .get(Endpoint.loginActivity)
                .setApiKey()
                .setUserId(userId)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .noCache()
                .apply {
                    // A blank cursor such as "  " is treated like null, so no cursor query is
                    // added.
                    if (!cursor.isNullOrBlank()) {
                        addQuery("cursor", cursor)
                    }
                }
                .endOrThrow()
                .let { resp ->
                    val body = resp.body?.string()?.let { marshaller.decodeFromString(AccountLoginActivityResponse.serializer(), it) }
                    HttpResp(
                        resp.message,
                        resp.code,
                        body,
                        "",
                    )
                }.body ?: error("Login activity response is empty")
        }
    }
}
