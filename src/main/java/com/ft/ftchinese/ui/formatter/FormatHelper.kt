/*
 * Turns a tier or billing cycle into its localized label. A tier carries its own string resource,
 * while cycles are mapped here by an exhaustive when, so a new Cycle value will not compile until
 * it is mapped.
 */
package com.ft.ftchinese.ui.formatter

import android.content.Context
import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.R

object FormatHelper {
    fun getTier(ctx: Context, tier: Tier): String = ctx.getString(tier.stringRes)

    fun getCycle(ctx: Context, cycle: Cycle): String = ctx.getString(
        when (cycle) {
            Cycle.MONTH -> R.string.cycle_month
            Cycle.YEAR -> R.string.cycle_year
        }
    )
}
