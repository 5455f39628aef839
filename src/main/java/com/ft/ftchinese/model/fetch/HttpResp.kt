package com.ft.ftchinese.model.fetch

/**
 * A response's status line, its decoded body (null when absent) and the raw text it came from.
 */
data class HttpResp<T>(
    val message: String,
    val code: Int,
    val body: T?,
    val raw: String,
)
