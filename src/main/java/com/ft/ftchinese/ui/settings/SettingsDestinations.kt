/*
 * Maps each settings navigation destination to a composable lambda that ignores its
 * NavBackStackEntry and renders one fixed screen. None of them reads route arguments, so the
 * screens receive no navigation data.
 */
package com.ft.ftchinese.ui.settings

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftchinese.ui.settings.fcm.FcmActivityScreen
import com.ft.ftchinese.ui.settings.fontsize.FontSizeActivityScreen
import com.ft.ftchinese.ui.settings.preferences.AccountPreferencesScreen
import com.ft.ftchinese.ui.settings.theme.ThemeActivityScreen

// Screen contents for the settings navigation destinations.
internal val fontSizeDestination: @Composable (NavBackStackEntry) -> Unit = { _ ->
    FontSizeActivityScreen()
}

/**
 * Renders the same screen as interestsDestination but leaves showInterestsFirst at its default.
 */
internal val accountPreferencesDestination: @Composable (NavBackStackEntry) -> Unit = { _ ->
    AccountPreferencesScreen()
}

/**
 * Same screen as accountPreferencesDestination, differing only in showInterestsFirst = true.
 */
internal val interestsDestination: @Composable (NavBackStackEntry) -> Unit = { _ ->
    AccountPreferencesScreen(showInterestsFirst = true)
}

internal val themeDestination: @Composable (NavBackStackEntry) -> Unit = { _ ->
    ThemeActivityScreen()
}

internal val notificationDestination: @Composable (NavBackStackEntry) -> Unit = { _ ->
    FcmActivityScreen()
}
