package com.ft.ftchinese.model.splash

import kotlinx.serialization.Serializable

/**
 * One launch-screen ad of the schedule: android is "yes" when it runs on this platform,
 * scheduledOn lists its days as yyyyMMdd, targetUser is "all" or a tier name ("free" without one).
 */
@Serializable
data class ScreenAd(
    val title: String = "",
    val imageUrl: String = "",
    val linkUrl: String = "",
    val android: String = "",
    val scheduledOn: List<String> = listOf(),
    val targetUser: String = "all",
)
