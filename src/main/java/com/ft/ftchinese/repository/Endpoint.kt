package com.ft.ftchinese.repository

object Endpoint {
    private val base: String
        get() = ApiConfig.ofAuth.baseUrl

    val account: String
        get() = "$base/account"

    val loginActivity: String
        get() = "$base/account/login-activity"

    val search: String
        get() = "$base/search"

    val latestRelease: String
        get() = "$base/apps/android/latest"
}
