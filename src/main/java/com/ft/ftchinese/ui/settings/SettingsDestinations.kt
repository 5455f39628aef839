package com.ft.ftchinese.ui.settings

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftchinese.ui.settings.fcm.FcmActivityScreen
import com.ft.ftchinese.ui.settings.fontsize.FontSizeActivityScreen
import com.ft.ftchinese.ui.settings.preferences.AccountPreferencesScreen
import com.ft.ftchinese.ui.settings.theme.ThemeActivityScreen

// Screen contents for the settings navigation destinations.
internal val lambda1: @Composable (NavBackStackEntry) -> Unit = { _ ->
    FontSizeActivityScreen()
}

/**
 * Every destination here ignores its back-stack entry, so none reads route arguments.
 */
internal val lambda2: @Composable (NavBackStackEntry) -> Unit = { _ ->
    AccountPreferencesScreen()
}

/**
 * Same screen as lambda2, differing only in showInterestsFirst = true.
 */
internal val lambda3: @Composable (NavBackStackEntry) -> Unit = { _ ->
    AccountPreferencesScreen(showInterestsFirst = true)
}

internal val lambda4: @Composable (NavBackStackEntry) -> Unit = { _ ->
    ThemeActivityScreen()
}

internal val lambda5: @Composable (NavBackStackEntry) -> Unit = { _ ->
    FcmActivityScreen()
}
