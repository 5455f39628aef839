/*
 * Two kotlinx serializers that write threetenbp values as ISO-8601 strings and parse them back
 * with the same formatter. Both declare a string primitive descriptor, and Membership.expireDate
 * uses the date one.
 */
package com.ft.ftchinese.model.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * ISO-8601 date-time with offset, e.g. 2021-03-04T05:06:07Z.
 */
object DateTimeAsStringSerializer : KSerializer<ZonedDateTime> {
    override val descriptor = PrimitiveSerialDescriptor("ZonedDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ZonedDateTime) {
        // Only the offset is written, so a region zone such as Asia/Shanghai comes back as a fixed
        // +08:00 offset.
        encoder.encodeString(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
    }

    override fun deserialize(decoder: Decoder): ZonedDateTime {
        // Parsing needs an offset, so a local date-time string such as 2021-03-04T05:06:07 throws
        // DateTimeParseException.
        return ZonedDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}

/**
 * ISO-8601 date, e.g. 2021-03-04.
 */
object DateAsStringSerializer : KSerializer<LocalDate> {
    override val descriptor = PrimitiveSerialDescriptor("LocalDate", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDate) {
        encoder.encodeString(value.format(DateTimeFormatter.ISO_LOCAL_DATE))
    }

    override fun deserialize(decoder: Decoder): LocalDate {
        // A string with a time part, such as 2021-03-04T00:00, fails to parse.
        return LocalDate.parse(decoder.decodeString(), DateTimeFormatter.ISO_LOCAL_DATE)
    }
}
