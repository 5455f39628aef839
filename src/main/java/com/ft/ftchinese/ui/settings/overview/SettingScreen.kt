package com.ft.ftchinese.ui.settings.overview

import androidx.annotation.StringRes
import com.ft.ftchinese.R

/**
 * The places of the settings app; route is the enum name, Legal takes the index of a legal page.
 */
enum class SettingScreen(@StringRes val titleId: Int) {
    Overview(R.string.title_settings),
    FontSize(R.string.title_font_size),
    AccountPreferences(R.string.pref_language),
    Interests(R.string.preference_manage_interests),
    Theme(R.string.pref_theme),
    Notification(R.string.fcm_setting_title),
    CheckVersion(R.string.pref_check_new_version),
    AboutUs(R.string.title_about_us),
    Legal(R.string.title_about_us);

    val route: String
        get() = if (this == Legal) "$name/{index}" else name

    companion object {
        const val newReleaseDeepLink = "reader://settings/new-release"

        fun fromRoute(route: String?): SettingScreen =
            values().find { it.route == route } ?: Overview
    }
}
