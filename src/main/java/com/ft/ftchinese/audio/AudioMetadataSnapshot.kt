/*
 * One audio metadata lookup result, stamped with its fetch time in epoch milliseconds.
 */
package com.ft.ftchinese.audio

internal data class AudioMetadataSnapshot(
    val chinese: String?,
    val english: String?,
    val audioId: String?,
    val fetchedAt: Long,
)
