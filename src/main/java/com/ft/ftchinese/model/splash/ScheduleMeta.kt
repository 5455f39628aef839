package com.ft.ftchinese.model.splash

import kotlinx.serialization.Serializable

/**
 * What the launch schedule describes itself as.
 */
@Serializable
class ScheduleMeta(
    val title: String = "",
    val description: String = "",
)
