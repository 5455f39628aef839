package com.ft.ftchinese.model.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * toString gives the server's token, which is also the first segment of an article's path.
 */
@Serializable
enum class ArticleType(val symbol: String) {
    @SerialName("story")
    Story("story"),
    @SerialName("premium")
    Premium("premium"),
    @SerialName("content")
    Content("content"),
    @SerialName("interactive")
    Interactive("interactive");

    override fun toString(): String {
        return symbol
    }

    companion object {
        fun fromString(s: String?): ArticleType? = values().find { it.symbol == s }
    }
}
