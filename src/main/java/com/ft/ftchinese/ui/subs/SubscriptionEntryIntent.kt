package com.ft.ftchinese.ui.subs

import android.content.Intent
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.tracking.PaywallSource
import com.ft.ftchinese.tracking.PaywallTracker

fun trackSubscriptionEntry(entry: SubscriptionEntryIntent?) {
    val from = entry ?: return
    val campaignCode = from.campaignCode()
    // A blank or missing campaign code sets the tracker source to null rather than keeping the
    // previous source.
    if (campaignCode.isNullOrBlank()) {
        PaywallTracker.setFrom(null)
        return
    }

    // A missing tier gives cpos "<sourceScheme>://unknown" and ctes "<sourceScheme>/unknown".
    val tierSymbol = from.tier?.symbol ?: "unknown"
    PaywallTracker.setFrom(
        PaywallSource(
            ccode = campaignCode,
            cref = "promotion",
            cpos = "${from.sourceScheme}://$tierSymbol",
            ciid = "Android Privileges",
            chan = "Display",
            ctes = "${from.sourceScheme}/$tierSymbol"
        )
    )
}

/**
 * How the paywall was entered: the scheme of the link that opened it, with the tier and
 * campaign code it named, if any. A plain start comes from the app itself.
 */
data class SubscriptionEntryIntent(
    val sourceScheme: String = "app",
    val tier: Tier? = null,
    private val ccode: String? = null,
) {
    fun campaignCode(): String? = ccode

    companion object {
        fun of(intent: Intent): SubscriptionEntryIntent {
            val uri = intent.data ?: return SubscriptionEntryIntent()
            return SubscriptionEntryIntent(
                sourceScheme = uri.scheme ?: "app",
                tier = Tier.fromString(uri.getQueryParameter("tier")),
                ccode = uri.getQueryParameter("ccode"),
            )
        }
    }
}
