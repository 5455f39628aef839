package com.ft.ftchinese.repository

/**
 * The customer care page on the given web host.
 */
object CustomerCareUrl {
    fun build(host: String): String = "${host.trimEnd('/')}/customer-care"
}
