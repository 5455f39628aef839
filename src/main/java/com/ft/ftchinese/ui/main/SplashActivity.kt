/*
 * Shows a splash route and a terms route inside one Compose navigation graph, hosted by the
 * launcher activity. The activity supplies two callbacks: one starts MainActivity and finishes
 * itself, the other only finishes. The splash screen either continues straight through onNext or
 * moves to the terms route through onAgreement. Agreeing to the terms calls that same onNext.
 */
package com.ft.ftchinese.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ft.ftchinese.ui.main.splash.SplashActivityScreen
import com.ft.ftchinese.ui.main.terms.TermsActivityScreen
import com.ft.ftchinese.ui.theme.OTheme

private const val TAG = "SplashActivity"

/**
 * The launcher: the launch ad and, on first run, the terms; then the main screen.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Finishing after starting MainActivity removes this activity from the back stack, so
            // pressing back from the main screen cannot return to the splash or terms screens.
            SplashApp(
                onNext = {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                },
                onDeclined = { finish() },
            )
        }
    }
}

@Composable
fun SplashApp(
    onNext: () -> Unit,
    onDeclined: () -> Unit,
) {
    // Remembered so the scaffold's state survives recomposition.
    val scaffoldState = rememberScaffoldState()

    // Navigator handles update destination.
    val navController = rememberNavController()

    OTheme {
        Scaffold(
            scaffoldState = scaffoldState
        ) { innerPadding ->
            NavHost(
                navController = navController,
                modifier = Modifier.padding(innerPadding),
                startDestination = "Splash"
            ) {
                // This route matches startDestination, so it is the first screen shown.
                composable(route = "Splash") {
                    SplashActivityScreen(
                        onAgreement = {
                            navController.navigate("Terms")
                        },
                        onNext = onNext
                    )
                }

                // Terms is reached only through onAgreement on the splash screen. Declining there is
                // passed to the caller through onDeclined.
                composable(route = "Terms") {
                    // No route is popped after agreeing, because onNext finishes the whole
                    // activity and discards its navigation stack.
                    TermsActivityScreen(
                        onAgreed = onNext,
                        onDeclined = onDeclined
                    )
                }
            }
        }
    }
}
