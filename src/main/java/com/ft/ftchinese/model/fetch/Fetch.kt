package com.ft.ftchinese.model.fetch

import com.ft.ftchinese.App
import com.ft.ftchinese.repository.ApiConfig
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Builds one request to the app's API: pick the method and URL, add headers and query, then end
 * it. Blocking; callers run it off the main thread.
 */
class Fetch {
    private var method = "GET"
    private var url = ""
    private val headers = Headers.Builder()
    private val query = mutableListOf<Pair<String, String>>()
    private var body: RequestBody? = null

    fun get(url: String) = to("GET", url)

    fun patch(url: String) = to("PATCH", url)

    fun post(url: String) = to("POST", url)

    private fun to(method: String, url: String) = apply {
        this.method = method
        this.url = url
    }

    fun addHeader(name: String, value: String) = apply { headers.add(name, value) }

    fun addQuery(name: String, value: String) = apply { query.add(name to value) }

    fun setApiKey() = addHeader("Authorization", "Bearer ${ApiConfig.ofAuth.accessToken}")

    fun setUserId(id: String) = addHeader("X-User-Id", id)

    fun setAppId() = addHeader("X-App-Id", App::class.java.`package`?.name.orEmpty())

    fun setClient() = addHeader("X-Client-Type", "android")

    fun noCache() = addHeader("Cache-Control", "no-cache")

    fun send(json: String) = apply { body = json.toRequestBody(jsonType) }

    /**
     * The response when its status is 2xx; any other status throws APIError.
     */
    fun endOrThrow(): Response {
        val httpUrl = url.toHttpUrl().newBuilder()
        query.forEach { (name, value) -> httpUrl.addQueryParameter(name, value) }
        val request = Request.Builder()
            .url(httpUrl.build())
            .headers(headers.build())
            .method(method, body ?: if (method == "GET") null else ByteArray(0).toRequestBody(jsonType))
            .build()

        val resp = client.newCall(request).execute()
        if (resp.isSuccessful) {
            return resp
        }
        val text = resp.use { it.body?.string() }
        throw APIError.from(resp.code, resp.message, text)
    }

    fun endString(): HttpResp<String> {
        val resp = endOrThrow()
        val text = resp.use { it.body?.string() }
        return HttpResp(resp.message, resp.code, text, text.orEmpty())
    }

    companion object {
        private val jsonType = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient()
    }
}
