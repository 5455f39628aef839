/*
 * Checks Schedule.findToday. Only ads scheduled on today's date in yyyyMMdd form and marked for
 * Android are kept, and only if they target all readers or the given tier, with null taken as a
 * free reader. The kept ads stay in input order.
 */
package com.ft.ftchinese.model.splash

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.enums.Tier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

@RunWith(AndroidJUnit4::class)
class ScheduleTest {
    /**
     * BASIC_ISO_DATE gives yyyyMMdd digits, the form the ads' scheduledOn entries are matched
     * against.
     */
    private val today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
    private val tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)

    private fun ad(title: String, on: List<String> = listOf(today), android: String = "yes", target: String = "all") =
        ScreenAd(title = title, android = android, scheduledOn = on, targetUser = target)

    @Test
    fun findsTodaysAndroidAdsForTheReadersTier() {
        val schedule = Schedule(
            ScheduleMeta(),
            listOf(
                ad("everyone"),
                ad("tomorrow", on = listOf(tomorrow)),
                ad("ios only", android = "no"),
                ad("free readers", target = "free"),
                ad("premium readers", target = "premium"),
                ad("bad date first", on = listOf("2024-01-01", today)),
            ),
        )

        // The dash-formatted first date never matches, but the ad's second date is today, so it is
        // still found.
        assertEquals(
            listOf("everyone", "free readers", "bad date first"),
            schedule.findToday(null).items.map { it.title },
        )
        assertEquals(
            listOf("everyone", "premium readers", "bad date first"),
            schedule.findToday(Tier.PREMIUM).items.map { it.title },
        )
    }
}
