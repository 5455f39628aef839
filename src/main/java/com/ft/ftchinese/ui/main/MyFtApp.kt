/*
 * Shows the MyFT section as a scaffold whose toolbar title follows the current navigation
 * destination and whose body is a NavHost starting at the MyFt route. The MyFt screen is the only
 * one that moves to another destination; the read, starred and topic screens share the scaffold
 * state. The toolbar's back action first pops the nav back stack and calls onExit only when
 * popping fails.
 */
package com.ft.ftchinese.ui.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.ft.ftchinese.ui.components.Toolbar
import com.ft.ftchinese.ui.main.home.MainNavScreen
import com.ft.ftchinese.ui.main.myft.MyFtActivityScreen
import com.ft.ftchinese.ui.main.myft.ReadArticleActivityScreen
import com.ft.ftchinese.ui.main.myft.StarredArticleActivityScreen
import com.ft.ftchinese.ui.main.myft.TopicsActivityScreen

@Composable
private fun MyFtApp(onExit: () -> Unit) {
    // Created once and passed to three of the child screens, so they all work with the same
    // scaffold.
    val scaffoldState = rememberScaffoldState()
    val navController = rememberNavController()

    // Held as observed state, so each navigation recomposes this function and updates the title.
    val backStackEntry = navController.currentBackStackEntryAsState()

    // The route is null until the back stack has an entry, so fromRoute receives a nullable value.
    val currentScreen = MainNavScreen.fromRoute(
        backStackEntry.value?.destination?.route
    )

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
        scaffoldState = scaffoldState,
        topBar = {
            Toolbar(
                title = stringResource(id = currentScreen.titleId),
                onBack = {
                    // Leave the screen only when there is nothing left to pop.
                    if (navController.popBackStack()) {
                        // Returns from the onBack lambda only, so onExit is skipped after a
                        // successful pop.
                        return@Toolbar
                    }

                    onExit()
                }
            )
        },
        content = { innerPadding ->
            NavHost(
                navController = navController,
                startDestination = MainNavScreen.MyFt.route,
                modifier = Modifier.padding(innerPadding),
                builder = {
                    composable(MainNavScreen.MyFt.route) {
                        // The only destination given a navigation callback; the others receive the
                        // scaffold state instead.
                        MyFtActivityScreen(
                            onNavigate = { screen ->
                                navigate(navController, screen)
                            }
                        )
                    }
                    composable(MainNavScreen.ReadArticles.route) {
                        ReadArticleActivityScreen(scaffoldState)
                    }
                    composable(MainNavScreen.StarredArticles.route) {
                        StarredArticleActivityScreen(scaffoldState)
                    }
                    composable(MainNavScreen.FollowedTopics.route) {
                        TopicsActivityScreen(scaffoldState)
                    }
                }
            )
        }
    )
}

/**
 * Each call pushes the screen's route as a new back stack entry, which the toolbar's back action
 * later pops.
 */
private fun navigate(navController: NavController, screen: MainNavScreen) {
    navController.navigate(screen.route)
}
