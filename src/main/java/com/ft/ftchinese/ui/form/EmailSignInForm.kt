/*
 * Renders an email-and-password sign-in form in which each input state carries its own validation
 * rules. The login button is enabled only when both fields pass their rules and the caller's
 * loading flag is false. Submitting hands the current field values to the caller as an
 * EmailAuthFormVal, while the forgot-password link passes on whatever email is typed. Sign-in,
 * navigation and loading state all stay with the caller.
 */
package com.ft.ftchinese.ui.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.EmailAuthFormVal
import com.ft.ftchinese.ui.components.PasswordInput
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.requiredRule
import com.ft.ftchinese.ui.validator.ruleEmailValid

@Composable
fun EmailSignInForm(
    initialEmail: String,
    loading: Boolean,
    onSubmit: (EmailAuthFormVal) -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignUp: () -> Unit,
) {
    // Prefilled with initialEmail and checked only against the email-format rule.
    val emailState = rememberInputState(
        initialEmail,
        listOf(ruleEmailValid)
    )

    // With only a required rule, any non-empty password counts as valid here.
    val pwState = rememberInputState(
        rules = listOf(requiredRule("请输入密码"))
    )

    // Recomputed from both states on every recomposition, so typing in either field can flip it.
    val isValid = emailState.valid.value && pwState.valid.value

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TextInput(
            label = stringResource(R.string.label_email),
            state = emailState,
            keyboardType = KeyboardType.Email
        )

        PasswordInput(
            label = stringResource(R.string.label_password),
            state = pwState,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The values are read when the button is clicked. Disabling the button while loading stops
        // repeated taps from submitting again during a request.
        PrimaryBlockButton(
            onClick = { onSubmit(EmailAuthFormVal(emailState.field.value, pwState.field.value)) },
            enabled = isValid && !loading,
            text = stringResource(R.string.btn_login)
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Passes the email as typed, even if it is empty or fails the format rule.
            PlainTextButton(
                onClick = {
                    onForgotPassword(emailState.field.value)
                },
                text = stringResource(R.string.link_forgot_password)
            )

            PlainTextButton(
                onClick = onSignUp,
                text = stringResource(R.string.link_to_signup)
            )
        }
    }
}
