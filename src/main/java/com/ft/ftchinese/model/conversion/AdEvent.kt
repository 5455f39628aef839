package com.ft.ftchinese.model.conversion

import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime

/**
 * Ad events metadata.
 */
@Serializable
data class AdEvent(
    val timestamp: Double,
    @SerialName("campaign_id")
    val campaignId: Long,
) {
    /**
     * Check if ad event timestamp is not in look-back window up to given days.
     * Always true if days is not in [1..365).
     */
    fun isNotInLookBackWindow(days: Long): Boolean {
        // Days outside 1..364, including zero and negatives, skip the window check and count as
        // outside it.
        if (days !in 1..364) {
            return true
        }
        // True only when the event is strictly older than now minus days; fractional seconds of
        // timestamp are dropped.
        return ZonedDateTime
            .now()
            .plusDays(-1 * days)
            .isAfter(
                ZonedDateTime.ofInstant(
                    Instant.ofEpochSecond(timestamp.toLong()),
                    DateTimeUtils.toZoneId(TimeZone.getDefault()) // Use device's default timezone.
                )
            )
    }
}
