package com.ft.ftchinese.ui.subs

import com.ft.ftchinese.tracking.PaywallSource
import com.ft.ftchinese.tracking.PaywallTracker

fun trackSubscriptionEntry(entry: SubscriptionEntryIntent?) {
    val from = entry ?: return
    val campaignCode = from.campaignCcode()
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
