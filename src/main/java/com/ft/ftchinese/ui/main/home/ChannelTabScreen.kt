/*
 * Loads a channel through a remembered channel state and passes the loaded HTML into a web view
 * state. A progress layout covers the web view while the channel state's progress value is true.
 */
package com.ft.ftchinese.ui.main.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.ui.article.chl.SendReadDurOnDispose
import com.ft.ftchinese.ui.article.chl.rememberChannelState
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.web.FtcWebView
import com.ft.ftchinese.viewmodel.UserViewModel
import com.google.accompanist.web.rememberWebViewStateWithHTMLData

/**
 * One channel page of a tab: the list the API serves, rendered into the web view.
 */
@Composable
fun ChannelTabScreen(
    userViewModel: UserViewModel,
    scaffoldState: ScaffoldState,
    channelSource: ChannelSource,
) {
    val context = LocalContext.current
    val channelState = rememberChannelState(scaffoldState)

    // Keyed on both, so choosing another source loads again. Leaving composition cancels a load
    // that is still running.
    LaunchedEffect(channelState, channelSource) {
        channelState.load(channelSource)
    }

    // The time on this page is reported when it leaves the screen.
    DisposableEffect(channelState) {
        // The effect hands the channel state to SendReadDurOnDispose, which also takes the view
        // model and context.
        SendReadDurOnDispose(userViewModel, channelState, context)
    }

    // While htmlLoaded is null, orEmpty gives the web view no content. Relative links in the HTML
    // resolve against HostConfig.server.
    val webViewState = rememberWebViewStateWithHTMLData(
        data = channelState.htmlLoaded?.html.orEmpty(),
        baseUrl = HostConfig.server,
    )

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = channelState.progress.value,
    ) {
        FtcWebView(state = webViewState)
    }
}
