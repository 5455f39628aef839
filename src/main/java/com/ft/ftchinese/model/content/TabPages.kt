package com.ft.ftchinese.model.content

/**
 * The channel pages of each bottom tab, in tab order.
 */
object TabPages {
    val newsPages = listOf(
        ChannelSource(title = "Home", name = "news_home"),
        ChannelSource(title = "China", name = "news_china"),
        ChannelSource(title = "World", name = "news_world"),
        ChannelSource(title = "Markets", name = "news_markets"),
    )

    val englishPages = listOf(
        ChannelSource(title = "Bilingual", name = "english_bilingual"),
        ChannelSource(title = "Radio", name = "english_radio"),
    )

    val ftaPages = listOf(
        ChannelSource(title = "Courses", name = "fta_courses"),
        ChannelSource(title = "Cases", name = "fta_cases"),
    )

    val videoPages = listOf(
        ChannelSource(title = "Latest", name = "video_latest"),
        ChannelSource(title = "Interviews", name = "video_interviews"),
    )
}
