package com.ft.ftchinese.ui.test

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftchinese.ui.main.terms.TermsActivityScreen

@Composable
fun TestTermsScreen(
    entry: NavBackStackEntry,
    navController: NavHostController,
 ) {
    // Agreeing and declining both pop back, so either action leaves this screen.
    TermsActivityScreen(
        onAgreed = {
            navController.popBackStack()
        },
        onDeclined = {
            navController.popBackStack()
        },
    )
}
