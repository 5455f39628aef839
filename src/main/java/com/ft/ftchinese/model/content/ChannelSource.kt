package com.ft.ftchinese.model.content

/**
 * One channel page: its tab title and the name the API serves it under.
 */
data class ChannelSource(
    val title: String,
    val name: String,
)
