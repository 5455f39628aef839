/*
 * Lays out, top to bottom, an optional error line, the email sign-in form and the caller's footer.
 * The form always starts with an empty email, and its submit, forgot-password and sign-up events
 * pass straight through to the caller's callbacks.
 */
package com.ft.ftchinese.ui.auth.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ft.ftchinese.model.request.EmailAuthFormVal
import com.ft.ftchinese.ui.form.EmailSignInForm
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The email sign-in form, a line for an error above it when there is one, and what the caller
 * puts below it (other ways to sign in).
 */
@Composable
fun LoginScreen(
    loginError: String,
    authenticating: Boolean,
    authenticate: (EmailAuthFormVal) -> Unit,
    onForgotPassword: (String) -> Unit,
    onLaunchSignUp: () -> Unit,
    footerContent: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank or whitespace-only error hides both the text and its spacer.
        if (loginError.isNotBlank()) {
            Text(
                text = loginError,
                color = MaterialTheme.colors.error,
            )
            Spacer(modifier = Modifier.height(Dimens.dp8))
        }

        // authenticating drives the form's loading state, and each submit goes to authenticate
        // unchanged.
        EmailSignInForm(
            initialEmail = "",
            loading = authenticating,
            onSubmit = authenticate,
            onForgotPassword = onForgotPassword,
            onSignUp = onLaunchSignUp,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The footer comes last, after a fixed gap below the form.
        footerContent()
    }
}
