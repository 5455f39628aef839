package com.ft.ftchinese.repository

/**
 * Where the app's API lives and the key it sends (Fetch.setApiKey).
 */
data class ApiConfig(
    val baseUrl: String,
    val accessToken: String,
) {
    companion object {
        // Built on each read, so a changed HostConfig.server takes effect at once.
        val ofAuth: ApiConfig
            get() = ApiConfig("${HostConfig.server.trimEnd('/')}/api", "android-app-key")
    }
}
