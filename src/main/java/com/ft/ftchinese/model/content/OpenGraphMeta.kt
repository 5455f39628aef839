package com.ft.ftchinese.model.content

import kotlinx.serialization.Serializable

/**
 * {
 *   keywords: "Tesla,Xiaopeng Motors,BYD,Vision 330Fit", 标签
 *   description: "China’s answer to Tesla, Xiaopeng Motors, is on track to double capacity next year as EV ambitions simultaneously heat up and cool down,  ", 描述
 *   title: "Xiaopeng to double car production after U-turn on EVs", 标题
 *   type: "video", 类型
 *   image: 图片
 *   url: "/m/video/031c2c8a-72ed-4800-9c13-bd50fbd7625a" Path
 * }
 */
@Serializable
data class OpenGraphMeta(
    val title: String,
    val description: String,
    val keywords: String = "",
    var type: String = "",
    var image: String = "",
    var url: String = "",
) {
    // {type}/{id}
    fun extractType(): String {
        val list = url.split("/")
        // A leading "/" makes the first split element empty, so at least three elements are needed
        // before index 1 is read.
        if (list.size > 2) {
            return list[1]
        }

        // With too few segments the whole url comes back unchanged, including an empty string.
        return url
    }

    // /m/story/big-read-at-75-the-ft-is-still-catching-readers-of-the-future
    fun extractId(): String {
        val list = url.split("/")
        if (list.size > 2) {
            return list[2]
        }

        // Same fallback as extractType: the url is returned as-is.
        return url
    }
}
