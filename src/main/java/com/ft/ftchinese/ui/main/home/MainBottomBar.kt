/*
 * Draws the main bottom tabs from a fixed list that pairs each screen with its icon. The item
 * equal to currentScreen is marked selected, and each tap reports its screen through onNavigateTo.
 */
package com.ft.ftchinese.ui.main.home

import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R

/**
 * List order is bar order. Screens not listed, such as Search, never appear in the bar. Each tab
 * uses one drawable for both states; only the content color tint tells selected from unselected.
 */
private val bottomTabs = listOf(
    MainNavScreen.News to R.drawable.news_inactive,
    MainNavScreen.English to R.drawable.english_inactive,
    MainNavScreen.FtAcademy to R.drawable.fta_inactive,
    MainNavScreen.Video to R.drawable.video_inactive,
    MainNavScreen.MyFt to R.drawable.myft_inactive,
)

@Composable
fun MainBottomBar(
    currentScreen: MainNavScreen,
    onNavigateTo: (MainNavScreen) -> Unit,
) {
    BottomNavigation(
        backgroundColor = MaterialTheme.colors.background,
    ) {
        bottomTabs.forEach { (screen, iconId) ->
            val label = stringResource(screen.titleId)
            BottomNavigationItem(
                selected = currentScreen == screen,
                onClick = { onNavigateTo(screen) },
                icon = { Icon(painterResource(iconId), contentDescription = null) },
                label = { Text(label) },
                selectedContentColor = MaterialTheme.colors.secondary,
                unselectedContentColor = MaterialTheme.colors.onBackground.copy(alpha = 0.6f),
            )
        }
    }
}
