/*
 * Lays out the password-change form in a full-size, padded column and supplies the dialog shown
 * when the current password is wrong. PasswordScreen adds no logic of its own: it forwards the
 * loading flag, the clear flag and the callbacks straight to ChangePasswordForm.
 * AlertPasswordMismatch leaves both buttons to its caller.
 */
package com.ft.ftchinese.ui.account.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.PasswordUpdateParams
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.form.ChangePasswordForm
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun PasswordScreen(
    loading: Boolean = false,
    clearForm: Boolean = false,
    onFormCleared: () -> Unit = {},
    onSave: (PasswordUpdateParams) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // clearForm goes in as resetForm and onFormCleared as onFormReset, so whoever owns the
        // flag can lower it again once the form has reset.
        ChangePasswordForm(
            loading = loading,
            resetForm = clearForm,
            onFormReset = onFormCleared,
            onSave = onSave,
        )
    }
}

@Composable
fun AlertPasswordMismatch(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The title and the confirm label both name the forgot-password action, and what confirm
    // actually does is left to onConfirm.
    SimpleDialog(
        title = stringResource(id = R.string.link_forgot_password),
        text = stringResource(id = R.string.password_current_incorrect),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        confirmText = stringResource(id = R.string.title_forgot_password)
    )
}
