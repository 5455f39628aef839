/*
 * Tab label that shows a channel source's title as plain text.
 */
package com.ft.ftchinese.ui.main.home

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.ft.ftchinese.model.content.ChannelSource

@Composable
fun ChannelTabLabel(source: ChannelSource) {
    Text(text = source.title)
}
