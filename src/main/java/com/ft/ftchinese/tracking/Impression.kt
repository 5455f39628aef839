/*
 * Pairs an ad's name with its URL, held as plain text.
 */
package com.ft.ftchinese.tracking

data class Impression(
    val urlString: String,
    val adName: String,
)
