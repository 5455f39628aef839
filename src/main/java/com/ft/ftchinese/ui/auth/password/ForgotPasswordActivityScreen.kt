/*
 * Runs the first half of a password reset. The email field's trailing button asks
 * ResetPasswordState to send a letter, and the verify button sends the email with the typed code.
 * Both buttons read the same loading flag, so neither can be pressed while a request is pending.
 * Once the state holds a bearer, an effect hands it to onVerified.
 */
package com.ft.ftchinese.ui.auth.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.PwResetBearer
import com.ft.ftchinese.model.request.PasswordResetVerifier
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.ruleEmailValid
import com.ft.ftchinese.ui.validator.verifierRule

/**
 * Sends a reset letter to the email and checks the code in it; onVerified gets what the new
 * password is set with.
 */
@Composable
fun ForgotPasswordActivityScreen(
    email: String,
    scaffoldState: ScaffoldState,
    onVerified: (PwResetBearer) -> Unit,
) {
    val state = rememberResetPasswordState(scaffoldState)
    // The email arrives prefilled but is still validated, so a bad value keeps both buttons
    // disabled until it is corrected.
    val emailState = rememberInputState(email, listOf(ruleEmailValid))
    // Starts empty and is checked by verifierRule(6). The verify button stays disabled until this
    // field passes.
    val codeState = rememberInputState(rules = listOf(verifierRule(6)))
    // Read once per composition and shared by the overlay and both buttons.
    val loading = state.progress.value

    // Keyed on the bearer, so onVerified runs once per new bearer rather than on every
    // recomposition. While the bearer is null, nothing is called.
    LaunchedEffect(key1 = state.bearer) {
        state.bearer?.let(onVerified)
    }

    ProgressLayout(modifier = Modifier.fillMaxSize(), loading = loading) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = stringResource(R.string.guild_forgot_password))

            // The letter goes to whatever the field holds when tapped, which may differ from the
            // email passed in.
            TextInput(
                label = stringResource(R.string.label_email),
                state = emailState,
                keyboardType = KeyboardType.Email,
                trailingIcon = {
                    PlainTextButton(
                        onClick = { state.requestLetter(emailState.field.value) },
                        enabled = emailState.valid.value && !loading,
                        text = stringResource(R.string.btn_send_email),
                    )
                },
            )

            TextInput(
                label = stringResource(R.string.mobile_verification_code),
                state = codeState,
                keyboardType = KeyboardType.Number,
            )

            Spacer(modifier = Modifier.height(Dimens.dp16))

            // Sends the current field values. A successful check reaches onVerified through the
            // effect above, not through this click.
            PrimaryBlockButton(
                onClick = {
                    state.verifyCode(PasswordResetVerifier(emailState.field.value, codeState.field.value))
                },
                enabled = emailState.valid.value && codeState.valid.value && !loading,
                text = stringResource(R.string.btn_verify),
            )
        }
    }
}
