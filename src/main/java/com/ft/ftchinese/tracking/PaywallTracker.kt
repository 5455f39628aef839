package com.ft.ftchinese.tracking

/**
 * Where a reader came to the paywall from: the campaign parameters of the entry link.
 */
data class PaywallSource(
    val ccode: String,
    val cref: String,
    val cpos: String,
    val ciid: String,
    val chan: String,
    val ctes: String,
)

/**
 * Holds the source of the current paywall visit; orders created during it are sent with its
 * campaign code.
 */
object PaywallTracker {
    var from: PaywallSource? = null
        private set

    fun setFrom(source: PaywallSource?) {
        from = source
    }
}
