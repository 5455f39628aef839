package com.ft.ftchinese.ui.test

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ft.ftchinese.ui.components.Toolbar

@Composable
fun TestToolbar(
    currentScreen: TestAppScreen,
    navController: NavHostController,
    onFinish: () -> Unit
) {
    // The main screen shows no toolbar, and so no back button.
    if (currentScreen != TestAppScreen.Main) {
        // Back goes up the nav stack; finish when nothing is left to pop.
        Toolbar(
            currentScreen.title,
            {
                if (!navController.popBackStack()) {
                    onFinish()
                }
            }
        )
    }
}
