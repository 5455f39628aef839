/*
 * Fetches the latest app release from the API. getLatest makes a blocking request and decodes the
 * JSON body into AppRelease. asyncGetLatest runs it on the IO dispatcher and turns every outcome
 * into a FetchResult, so an empty body or a 404 gives the release-not-found message.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.R
import com.ft.ftchinese.model.AppRelease
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.HttpResp
import com.ft.ftchinese.model.fetch.marshaller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

object ReleaseRepo {

    /**
     * Blocking, so it must run off the main thread. A body that fails to decode throws to the
     * caller.
     */
    fun getLatest(): HttpResp<AppRelease> {
        val resp = Fetch()
            .setAppId()
            .setApiKey()
            .get(Endpoint.latestRelease)
            .endOrThrow()

        // Without a body there is nothing to decode.
        val body = resp.body?.string()
            ?: return HttpResp(resp.message, resp.code, null, "")

        return HttpResp(
            resp.message,
            resp.code,
            marshaller.decodeFromString<AppRelease>(body),
            body,
        )
    }

    suspend fun asyncGetLatest(): FetchResult<AppRelease> {
        return try {
            val result = withContext(Dispatchers.IO) {
                getLatest()
            }

            result.body?.let {
                FetchResult.Success(it)
            } ?: FetchResult.LocalizedError(R.string.release_not_found)
        } catch (e: APIError) {
            // A 404 shows the same not-found message as an empty body, while other API errors use
            // the general mapping.
            if (e.statusCode == 404) {
                FetchResult.LocalizedError(R.string.release_not_found)
            } else {
                FetchResult.fromApi(e)
            }

        } catch (e: Exception) {
            // Any other failure, including a decode error from getLatest, becomes a generic
            // exception result.
            FetchResult.fromException(e)
        }
    }
}
