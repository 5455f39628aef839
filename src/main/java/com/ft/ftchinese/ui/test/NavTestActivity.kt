/*
 * Shows the test activity screen and sends every destination it asks for to navigateToScreen,
 * along with this nav controller.
 */
package com.ft.ftchinese.ui.test

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun NavTestActivity(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    TestActivityScreen(
        onNavigate = {
            navigateToScreen(navController, it)
        }
    )
}
