/*
 * Saves the channel source through NavStore and hands the returned string to onChannel.
 */
package com.ft.ftchinese.ui.article.chl

import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.ui.article.NavStore

fun onClickChannel(
    onChannel: (String) -> Unit,
    source: ChannelSource,
) {
    onChannel(NavStore.saveChannel(source))
}
