package com.ft.ftchinese.model.splash

import org.threeten.bp.LocalDate

/**
 * The ads of the schedule that run on date.
 */
data class TodayAds(
    val date: LocalDate,
    val items: List<ScreenAd>,
) {
    // Any one of them is shown on a launch.
    fun pick(): ScreenAd? = items.randomOrNull()
}
