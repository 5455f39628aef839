package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/**
 * The frame of a host activity: a toolbar titled for the screen shown, whose back pops the
 * navigation stack and calls onExit once nothing is left to pop, over a NavHost of the host's
 * screens. A null title leaves the toolbar out, for a screen that brings its own.
 */
@Composable
fun NavHostScaffold(
    navController: NavHostController,
    scaffoldState: ScaffoldState,
    title: String?,
    startDestination: String,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    builder: NavGraphBuilder.() -> Unit,
) {
    Scaffold(
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            title?.let {
                Toolbar(
                    title = it,
                    onBack = {
                        if (!navController.popBackStack()) {
                            onExit()
                        }
                    },
                )
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.padding(innerPadding),
            builder = builder,
        )
    }
}
