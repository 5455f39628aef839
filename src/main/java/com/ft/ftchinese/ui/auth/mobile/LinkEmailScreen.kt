/*
 * Asks for an email account to link the given mobile number to. The instruction text names the
 * number, and the email sign-in form below it passes its submit, forgot-password and sign-up
 * events to the caller, who does the linking.
 */
package com.ft.ftchinese.ui.auth.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.EmailAuthFormVal
import com.ft.ftchinese.ui.form.EmailSignInForm
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Asks for the email account that the mobile is to be linked to.
 */
@Composable
fun LinkEmailScreen(
    mobile: String,
    progress: Boolean,
    onSubmit: (EmailAuthFormVal) -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignUp: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The mobile number is formatted into the instruction resource as its argument.
        Text(text = stringResource(R.string.instruct_link_email, mobile))

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The form starts with an empty email and shows progress while the caller's link request
        // runs.
        EmailSignInForm(
            initialEmail = "",
            loading = progress,
            onSubmit = onSubmit,
            onForgotPassword = onForgotPassword,
            onSignUp = onSignUp,
        )
    }
}
