/*
 * Serializable session record whose isExpired check compares createdAt plus 30 days against the
 * current time.
 */
package com.ft.ftchinese.model.reader

import com.ft.ftchinese.model.serializer.DateTimeAsStringSerializer
import kotlinx.serialization.Serializable
import org.threeten.bp.DateTimeException
import org.threeten.bp.ZonedDateTime

@Serializable
data class WxSession(
    val sessionId: String,
    val unionId: String,
    @Serializable(with = DateTimeAsStringSerializer::class)
    val createdAt: ZonedDateTime,
) {
    val isExpired: Boolean
        get() = try {
            createdAt.plusDays(30)
                .isBefore(ZonedDateTime.now())
        } catch (e: DateTimeException) {
            // Date arithmetic failures count as expired instead of throwing.
            true
        }
}
