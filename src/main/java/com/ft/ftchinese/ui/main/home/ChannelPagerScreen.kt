/*
 * Builds a pager of channel pages from channelSources, drawing each page with ChannelTabScreen and
 * passing the shared user view model and scaffold state to every page. Tab changes are reported to
 * callers as the selected ChannelSource rather than as an index.
 */
package com.ft.ftchinese.ui.main.home

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun ChannelPagerScreen(
        userViewModel: UserViewModel,
        scaffoldState: ScaffoldState,
        channelSources: List<ChannelSource>,
        onTabSelected: (ChannelSource) -> Unit,

) {
        // ChannelPagerLayout reports the selected tab by index, and getOrNull skips onTabSelected
        // for an index outside channelSources instead of throwing.
        ChannelPagerLayout(
                pages = channelSources,
                onTabSelected = {
                        channelSources
                                .getOrNull(it)
                                ?.let(onTabSelected)
                },
        ) { source ->
                ChannelTabScreen(
                        userViewModel = userViewModel,
                        scaffoldState = scaffoldState,
                        channelSource = source
                )
        }
}
