/*
 * Keeps the current password, a new one and its repeat in three InputStates. Saving is enabled
 * only while all three are valid and loading is false. The repeat's rules include a check against
 * the new password's field. onSave receives only the current and new passwords.
 */
package com.ft.ftchinese.ui.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.PasswordUpdateParams
import com.ft.ftchinese.ui.components.PasswordInput
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.ValidationRule
import com.ft.ftchinese.ui.validator.passwordRules
import com.ft.ftchinese.ui.validator.requiredRule

/**
 * The current password, a new one and its repeat. resetForm clears the fields, then onFormReset
 * tells the caller.
 */
@Composable
fun ChangePasswordForm(
    loading: Boolean,
    resetForm: Boolean,
    onFormReset: () -> Unit,
    onSave: (PasswordUpdateParams) -> Unit,
) {
    // The required rule's message reuses the enter-password hint string.
    val current = rememberInputState(rules = listOf(requiredRule(stringResource(id = R.string.hint_enter_password))))
    val newPassword = rememberInputState(rules = passwordRules())
    val mismatch = stringResource(id = R.string.password_repeat_mismatch)
    // The rule holds newPassword's state, not its text, so each check compares against the new
    // password as it is at that moment. Example: new "abc12345" with repeat "abc1234" fails with
    // the mismatch message.
    val confirm = rememberInputState(
        rules = passwordRules(true) + ValidationRule({ it == newPassword.field.value }, mismatch)
    )

    // Keyed on resetForm, so this runs each time the flag changes. When it changes back to false
    // the body does nothing.
    LaunchedEffect(resetForm) {
        if (resetForm) {
            current.clear()
            newPassword.clear()
            confirm.clear()
            onFormReset()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PasswordInput(
            label = stringResource(id = R.string.label_old_password),
            state = current,
        )
        PasswordInput(
            label = stringResource(id = R.string.label_new_password),
            state = newPassword,
        )
        PasswordInput(
            label = stringResource(id = R.string.label_confirm_password),
            state = confirm,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The repeat field counts only through enabled; its text is never sent.
        PrimaryBlockButton(
            onClick = {
                onSave(
                    PasswordUpdateParams(
                        currentPassword = current.field.value,
                        newPassword = newPassword.field.value,
                    )
                )
            },
            enabled = current.valid.value && newPassword.valid.value && confirm.valid.value && !loading,
            text = stringResource(id = R.string.btn_save),
        )
    }
}
