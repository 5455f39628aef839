/*
 * Hosts the search screen for testing and wires its back action to pop the nav back stack, which
 * returns the user to the previous destination.
 */
package com.ft.ftchinese.ui.test

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftchinese.ui.main.search.SearchActivityScreen

@Composable
fun TestSearchScreen(
    entry: NavBackStackEntry,
    scaffoldState: ScaffoldState,
    navController: NavHostController,
 ) {
    SearchActivityScreen(
        scaffoldState = scaffoldState,
        onBack = {
            navController.popBackStack()
        }
    )
}
