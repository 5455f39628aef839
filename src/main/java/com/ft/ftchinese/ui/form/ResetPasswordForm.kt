/*
 * Renders a new-password form whose submit button is enabled only when both password fields pass
 * validation and no request is loading. Each field keeps its own remembered input state. The
 * confirm field's extra rule reads the first field's current value, so the confirmation is checked
 * against whatever was last typed there.
 */
package com.ft.ftchinese.ui.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.PasswordInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.passwordRules
import com.ft.ftchinese.ui.validator.ValidationRule

@Composable
fun ResetPasswordForm(
    loading: Boolean,
    onSubmit: (String) -> Unit
) {
    val passwordState = rememberInputState(rules = passwordRules())

    // The confirm field adds a rule requiring its text to equal the new-password field's current
    // value.
    val confirmState = rememberInputState(rules = passwordRules(true).plus(listOf(
        ValidationRule(
            predicate = {
                it == passwordState.field.value
            },
            message = "两次输入的密码不同",
        )
    )))

    // This is recomputed on each recomposition from both fields' valid flags, and both must be
    // true.
    val valid = passwordState.valid.value && confirmState.valid.value

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        PasswordInput(
            label = stringResource(id = R.string.label_new_password),
            state = passwordState,
        )

        PasswordInput(
            label = stringResource(id = R.string.label_confirm_password),
            state = confirmState,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The button stays disabled while loading is true, even if both fields are valid.
        PrimaryBlockButton(
            onClick = {
                onSubmit(passwordState.field.value)
            },
            enabled = valid && !loading,
            text = stringResource(id = R.string.btn_reset_password)
        )
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewResetPasswordForm() {
    // The preview uses loading set to false and a submit handler that does nothing.
    ResetPasswordForm(
        loading = false,
    ) {}
}
