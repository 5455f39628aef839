package com.ft.ftchinese.repository

object Endpoint {
    private val base: String
        get() = ApiConfig.ofAuth.baseUrl

    /**
     * AccountRepo's base, to which its routes append paths such as /wx or /address.
     */
    val account: String
        get() = "$base/account"

    val loginActivity: String
        get() = "$base/account/login-activity"

    val search: String
        get() = "$base/search"

    val latestRelease: String
        get() = "$base/apps/android/latest"

    val splashSchedule: String
        get() = "$base/splash/schedule"

    // A channel page, by ChannelSource.name in the query.
    val channel: String
        get() = "$base/channel"

    val readDuration: String
        get() = "$base/stats/read-duration"

    val pushRegistration: String
        get() = "$base/push/registration"
}
