/*
 * Hosts the settings navigation graph inside one scaffold, starting at initialRoute. The route of
 * the current back-stack entry picks the SettingScreen whose title the bar shows, and the observed
 * account decides how the overview is built. Screens move on through the shared navController, by
 * enum routes or, for legal pages, by an index in the route.
 */
package com.ft.ftchinese.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.ft.ftchinese.ui.components.NavHostScaffold
import com.ft.ftchinese.ui.settings.about.AboutActivityScreen
import com.ft.ftchinese.ui.settings.about.LegalDocActivityScreen
import com.ft.ftchinese.ui.settings.overview.PreferenceActivityScreen
import com.ft.ftchinese.ui.settings.overview.SettingScreen
import com.ft.ftchinese.ui.settings.release.ReleaseActivityScreen
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * The settings screens under one toolbar; back pops the screen shown, and leaves from the first.
 */
@Composable
fun SettingsApp(
    userViewModel: UserViewModel,
    initialRoute: String,
    onBack: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Any route that matches no screen, including null before the graph is set up, falls back to
    // Overview.
    val currentScreen = SettingScreen.fromRoute(backStackEntry?.destination?.route)
    // The account is null until the LiveData has a value, so the overview first shows as signed
    // out.
    val account by userViewModel.accountLiveData.observeAsState()

    OTheme {
        NavHostScaffold(
            navController = navController,
            scaffoldState = scaffoldState,
            // A legal document brings its own close bar.
            title = if (currentScreen == SettingScreen.Legal) null else stringResource(id = currentScreen.titleId),
            startDestination = initialRoute,
            onExit = onBack,
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding(),
        ) {
            composable(SettingScreen.Overview.route) {
                PreferenceActivityScreen(
                    scaffoldState = scaffoldState,
                    signedIn = account != null,
                    onNavigate = { navController.navigate(it.route) },
                )
            }
            // These five destinations take their content from lambdas in SettingsDestinations,
            // each of which is passed the back-stack entry.
            composable(SettingScreen.FontSize.route) { fontSizeDestination(it) }
            composable(SettingScreen.AccountPreferences.route) { accountPreferencesDestination(it) }
            composable(SettingScreen.Interests.route) { interestsDestination(it) }
            composable(SettingScreen.Theme.route) { themeDestination(it) }
            composable(SettingScreen.Notification.route) { notificationDestination(it) }
            // Besides normal navigation, this screen also opens for the new-release deep link.
            composable(
                SettingScreen.CheckVersion.route,
                deepLinks = listOf(navDeepLink { uriPattern = SettingScreen.newReleaseDeepLink }),
            ) { entry ->
                // Opened by the deep link, the screen first shows the release last found.
                ReleaseActivityScreen(
                    scaffoldState = scaffoldState,
                    cached = entry.arguments?.containsKey(NavController.KEY_DEEP_LINK_INTENT) == true,
                )
            }
            composable(SettingScreen.AboutUs.route) {
                // The index fills the {index} part of the Legal route, so index 1 opens Legal/1.
                AboutActivityScreen { index ->
                    navController.navigate("${SettingScreen.Legal.name}/$index")
                }
            }
            // A missing index falls back to the first legal page, 0, and closing pops back to the
            // screen below.
            composable(
                SettingScreen.Legal.route,
                arguments = listOf(navArgument("index") { type = NavType.IntType }),
            ) { entry ->
                LegalDocActivityScreen(
                    index = entry.arguments?.getInt("index") ?: 0,
                    onClose = { navController.popBackStack() },
                )
            }
        }
    }
}
