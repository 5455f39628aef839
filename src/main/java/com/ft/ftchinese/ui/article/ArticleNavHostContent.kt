/*
 * Builds the article navigation graph: a NavHost whose start route is the initial screen's name
 * plus an id placeholder, with Story, Screenshot and Audio destinations that each take a string
 * id. Only the Story screen receives the scaffold state, controller, context and exit callback.
 */
package com.ft.ftchinese.ui.article

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

class ArticleNavHostContent(
    private val navController: NavHostController,
    private val initialScreen: ArticleAppScreen,
    private val initialId: String,
    private val scaffoldState: ScaffoldState,
    private val context: Context,
    private val onExit: () -> Unit,
) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        NavHost(
            navController = navController,
            startDestination = initialScreen.name + "/{id}",
            modifier = Modifier.padding(innerPadding),
        ) {
            composable(
                route = "Story/{id}",
                arguments = listOf(
                    navArgument("id") {
                        type = NavType.StringType
                        // Used when the route is reached without an id, as at start, where the
                        // placeholder is left unfilled.
                        defaultValue = initialId
                    }
                )
            ) {
                storyScreen(
                    scaffoldState = scaffoldState,
                    navController = navController,
                    context = context,
                    onExit = onExit,
                )
            }

            composable(
                route = "Screenshot/{id}",
                arguments = listOf(
                    navArgument("id") {
                        // Unlike Story and Audio, no default is set here, so the id has to come
                        // from the route being navigated to.
                        type = NavType.StringType
                    }
                )
            ) {
                screenshotScreen()
            }

            composable(
                route = "Audio/{id}",
                arguments = listOf(
                    navArgument("id") {
                        type = NavType.StringType
                        defaultValue = initialId
                    }
                )
            ) {
                audioScreen()
            }
        }
    }
}
