package com.ft.ftchinese.ui.settings.overview

import androidx.annotation.DrawableRes

/**
 * One entry of the settings overview; its title comes from the screen it opens.
 */
data class SettingRow(
    val id: SettingScreen,
    val summary: String? = null,
    @DrawableRes val iconId: Int,
    val disclosure: Boolean = true,
)
