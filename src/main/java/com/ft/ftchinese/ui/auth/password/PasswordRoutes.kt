/*
 * Registers two destinations under prefix. The forgot-password screen's onVerified navigates to
 * the reset screen, passing the bearer's email and token as path segments. The reset screen
 * reports success through onDone. The route strings here and in forgotPasswordRoute must stay in
 * step.
 */
package com.ft.ftchinese.ui.auth.password

import android.net.Uri
import androidx.compose.material.ScaffoldState
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * The forgot-password and reset-password screens under [prefix]; [forgotPasswordRoute] opens the
 * first with an email filled in. onDone runs once the new password is set.
 */
fun NavGraphBuilder.passwordRoutes(
    prefix: String,
    navController: NavController,
    scaffoldState: ScaffoldState,
    onDone: () -> Unit,
) {
    // The email is an optional query argument, so a missing one becomes an empty field through
    // orEmpty.
    composable("${prefix}ForgotPassword?email={email}") { entry ->
        ForgotPasswordActivityScreen(
            email = entry.arguments?.getString("email").orEmpty(),
            scaffoldState = scaffoldState,
            onVerified = {
                navController.navigate("${prefix}ResetPassword/${Uri.encode(it.email)}/${Uri.encode(it.token)}")
            },
        )
    }
    // Both values were Uri-encoded before navigating, because a slash in either would split the
    // path. The token is passed on even when it is null.
    composable("${prefix}ResetPassword/{email}/{token}") { entry ->
        ResetActivityScreen(
            email = entry.arguments?.getString("email").orEmpty(),
            token = entry.arguments?.getString("token"),
            scaffoldState = scaffoldState,
            onSuccess = onDone,
        )
    }
}

/**
 * Encodes the email so characters such as & or ? cannot break the query. For example, prefix
 * "Login" gives "LoginForgotPassword?email=" followed by the encoded address.
 */
fun forgotPasswordRoute(prefix: String, email: String) = "${prefix}ForgotPassword?email=${Uri.encode(email)}"
