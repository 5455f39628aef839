/*
 * Collects an email and a password for a new account and hands them to onOK as an
 * EmailAuthFormVal. The request itself and its progress belong to the caller, which passes
 * inProgress back in. The submit button is enabled only when both fields pass their rules and
 * nothing is in progress, so onOK never receives input that failed validation.
 */
package com.ft.ftchinese.ui.auth.signup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.ft.ftchinese.ui.validator.passwordRules
import com.ft.ftchinese.ui.validator.ruleEmailValid

/**
 * Email and password for a new account; onLogin goes back to signing in with an existing one.
 */
@Composable
fun SignUpScreen(
    initEmail: String,
    inProgress: Boolean,
    onOK: (EmailAuthFormVal) -> Unit,
    onLogin: () -> Unit,
) {
    // Starts from initEmail but is still validated, so a prefilled bad address keeps the button
    // disabled.
    val emailState = rememberInputState(initEmail, listOf(ruleEmailValid))
    // Starts empty. passwordRules() supplies every check the password must pass.
    val pwState = rememberInputState(rules = passwordRules())

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextInput(
            label = stringResource(R.string.label_email),
            state = emailState,
            keyboardType = KeyboardType.Email,
        )

        PasswordInput(
            label = stringResource(R.string.label_password),
            state = pwState,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The fields are read at click time, so onOK gets exactly what is on screen at that
        // moment.
        PrimaryBlockButton(
            onClick = { onOK(EmailAuthFormVal(emailState.field.value, pwState.field.value)) },
            enabled = emailState.valid.value && pwState.valid.value && !inProgress,
            text = stringResource(R.string.btn_sign_up),
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // Stays enabled even during a request, so the user can leave sign-up at any time.
        PlainTextButton(
            onClick = onLogin,
            text = stringResource(R.string.link_to_login),
        )
    }
}
