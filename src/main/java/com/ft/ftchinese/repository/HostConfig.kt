package com.ft.ftchinese.repository

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object HostConfig {
    /**
     * The one server setting: every base URL the app builds (API, web pages) starts from it.
     * Tests and local runs set it to the stub server on 127.0.0.1 (see stubs/ApiStubServer.kt).
     */
    @Volatile
    var server: String = "https://www.example.com"

    /**
     * The origin of [url] when it is the app's own host or one of its subdomains, else null.
     */
    fun trustedAuthOrigin(url: String): String? {
        val target = url.toHttpUrlOrNull() ?: return null
        val own = server.toHttpUrl()
        val domain = own.host.removePrefix("www.")
        if (target.scheme != own.scheme || target.port != own.port ||
            (target.host != domain && !target.host.endsWith(".$domain"))
        ) {
            return null
        }
        val port = if (target.port == HttpUrl.defaultPort(target.scheme)) "" else ":${target.port}"
        return "${target.scheme}://${target.host}$port"
    }
}
