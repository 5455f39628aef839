package com.ft.ftchinese.ui.main.home

import androidx.annotation.StringRes
import com.ft.ftchinese.R

/**
 * The routes of the main screen and which bars each shows. Search draws its own search bar.
 */
enum class MainNavScreen(
    @StringRes val titleId: Int,
    val showTopBar: Boolean,
    val showBottomBar: Boolean,
) {
    News(R.string.nav_news, true, true),
    English(R.string.nav_english, true, true),
    FtAcademy(R.string.nav_ftacademy, true, true),
    Video(R.string.nav_video, true, true),
    MyFt(R.string.nav_myft, true, true),
    Search(R.string.action_search, false, false),
    ReadArticles(R.string.myft_reading_history, true, false),
    StarredArticles(R.string.myft_starred_articles, true, false),
    FollowedTopics(R.string.myft_following, true, false);

    val route: String
        get() = name

    companion object {
        // A null or unknown route is the start destination.
        fun fromRoute(route: String?): MainNavScreen {
            return values().find { it.route == route } ?: News
        }
    }
}
