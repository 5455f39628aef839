/*
 * Composables for the password reset step: a screen that shows the account email above a reset
 * form and passes the submitted string to the caller, and a dialog showing the
 * reset_password_success text.
 */
package com.ft.ftchinese.ui.auth.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.form.ResetPasswordForm
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun ResetScreen(
    email: String,
    loading: Boolean,
    onSubmit: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The email fills the format argument of guild_reset_password; fillMaxWidth lets the
        // centered alignment work inside a Start-aligned column.
        Text(
            text = stringResource(R.string.guild_reset_password, email),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )

        // loading and onSubmit pass straight through, so this screen holds no form state itself.
        ResetPasswordForm(loading, onSubmit)
    }
}

@Composable
fun AlertPasswordReset(
    onConfirm: () -> Unit
) {
    SimpleDialog(
        title = "",
        text = stringResource(R.string.reset_password_success),
        onDismiss = {},
        onConfirm = onConfirm,
        dismissText = null
    )
}
