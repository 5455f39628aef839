package com.ft.ftchinese.ui.main.home

import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The top bar of the main screen: the tab screens open search from the start, the others go
 * back; the chat bot is at the end of both.
 */
@Composable
fun MainToolBar(
    currentScreen: MainNavScreen,
    onLaunchChatBot: () -> Unit,
    onSearch: () -> Unit,
    onPopBack: () -> Unit,
) {
    TopAppBar(
        title = {
            Text(text = stringResource(currentScreen.titleId))
        },
        navigationIcon = if (currentScreen.showBottomBar) {
            { IconButton(onClick = onSearch, content = MainToolBarIcons.search) }
        } else {
            { IconButton(onClick = onPopBack, content = MainToolBarIcons.back) }
        },
        actions = {
            if (!currentScreen.showBottomBar) {
                IconButton(onClick = onSearch, content = MainToolBarIcons.searchAction)
            }
            IconButton(
                onClick = onLaunchChatBot,
                modifier = Modifier.testTag("ChatBot"),
                content = MainToolBarIcons.chatBot,
            )
        },
        backgroundColor = MaterialTheme.colors.background,
        elevation = Dimens.zero,
    )
}
