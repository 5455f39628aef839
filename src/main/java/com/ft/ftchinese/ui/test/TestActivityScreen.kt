/*
 * Lists every debug screen except Main as a clickable row and hands the chosen one to onNavigate.
 * navigateToScreen navigates by the constant's name.
 */
package com.ft.ftchinese.ui.test

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The debug screens of the test shell; Main is its list of the others.
 */
enum class TestAppScreen(val title: String) {
    Main("Tests"),
    Article("Article"),
    Search("Search"),
    Terms("Terms"),
}

fun navigateToScreen(navController: NavController, screen: TestAppScreen) {
    // The route is the enum constant's name, such as Article, not its title text.
    navController.navigate(screen.name)
}

@Composable
fun TestActivityScreen(
    onNavigate: (TestAppScreen) -> Unit,
) {
    Column {
        // Main is left out because it is this list itself.
        TestAppScreen.values().filter { it != TestAppScreen.Main }.forEach { screen ->
            ClickableRow(
                onClick = { onNavigate(screen) },
                contentPadding = PaddingValues(Dimens.dp16),
            ) {
                Text(screen.title)
            }
        }
    }
}
