package com.ft.ftchinese.ui.article

import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.ui.article.screenshot.ScreenshotMeta

/**
 * Holds what a screen hands to the next one, since a route carries only a string: save returns
 * the key that goes into the route, get reads it back there.
 */
object NavStore {
    private val teasers = mutableMapOf<String, Teaser>()
    private val screenshots = mutableMapOf<String, ScreenshotMeta>()
    private val channels = mutableMapOf<String, ChannelSource>()

    fun saveTeaser(teaser: Teaser): String {
        val key = "${teaser.type}-${teaser.id}"
        teasers[key] = teaser
        return key
    }

    fun getTeaser(id: String): Teaser? = teasers[id]

    fun saveChannel(source: ChannelSource): String {
        channels[source.name] = source
        return source.name
    }

    fun getChannel(id: String): ChannelSource? = channels[id]

    fun saveScreenshot(meta: ScreenshotMeta): String {
        val key = meta.imageUri.toString().hashCode().toUInt().toString()
        screenshots[key] = meta
        return key
    }

    fun getScreenshot(id: String): ScreenshotMeta? = screenshots[id]
}
