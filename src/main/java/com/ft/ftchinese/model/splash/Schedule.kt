/*
 * Picks today's splash ads from the schedule, keeping sections flagged for Android that have
 * dates, target everyone or the reader's tier, and list today's local date.
 */
package com.ft.ftchinese.model.splash

import android.util.Log
import com.ft.ftchinese.model.enums.Tier
import kotlinx.serialization.Serializable
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

private const val TAG = "Schedule"

@Serializable
class Schedule(val meta: ScheduleMeta,
               val sections: List<ScreenAd>) {
    fun findToday(tier: Tier?): TodayAds {
        val today = LocalDate.now()
        // A null tier is matched as "free" against each section's targetUser.
        val tag = tier?.toString() ?: "free"

        val ads = sections.filter {
                it.android == "yes" &&
                it.scheduledOn.isNotEmpty()
        }.filter {
            it.targetUser == "all" || it.targetUser == tag
        }.filter { screenAd ->
            screenAd.scheduledOn.any {
                try {
                    // Scheduled dates must be in the compact yyyyMMdd form that BASIC_ISO_DATE
                    // parses.
                    today.isEqual(LocalDate.parse(it, DateTimeFormatter.BASIC_ISO_DATE))
                } catch (e: Exception) {
                    e.message?.let {
                        Log.i(TAG, it)
                    }
                    // A date that fails to parse is logged and counts as not today, so other dates
                    // in the same section can still match.
                    false
                }
            }
        }

        return TodayAds(today, ads)
    }
}
