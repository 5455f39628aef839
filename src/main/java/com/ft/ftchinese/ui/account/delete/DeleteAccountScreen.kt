/*
 * Collects the password for account deletion and asks once more before handing it to the caller,
 * plus a dialog saying deletion was refused. A remembered confirm flag drives the confirmation:
 * the button sets it, both dialog actions clear it, and only confirming passes the typed password
 * to onDeleteAccount. AlertDeleteDenied keeps no state; its caller decides when it shows.
 */
package com.ft.ftchinese.ui.account.delete

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.BodyText1
import com.ft.ftchinese.ui.components.PasswordInput
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.requiredRule

/**
 * A warning, the password and the delete button, which asks once more before onDeleteAccount.
 */
@Composable
fun DeleteAccountScreen(
    loading: Boolean,
    onDeleteAccount: (String) -> Unit,
) {
    // Its single required rule gates the delete button below, which is enabled only while the
    // field passes.
    val password = rememberInputState(rules = listOf(requiredRule(stringResource(id = R.string.hint_enter_password))))
    var confirm by remember { mutableStateOf(false) }

    if (confirm) {
        // confirm is cleared before the callback, so the dialog closes whatever the request's
        // outcome, and trying again needs another tap on the button.
        SimpleDialog(
            title = stringResource(id = R.string.title_confirm_delete_account),
            text = stringResource(id = R.string.message_warn_delete_account),
            onDismiss = { confirm = false },
            onConfirm = {
                confirm = false
                onDeleteAccount(password.field.value)
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16)
    ) {
        // The same warning text is reused as the confirmation dialog's message.
        BodyText1(text = stringResource(id = R.string.message_warn_delete_account))

        Spacer(modifier = Modifier.height(Dimens.dp16))

        PasswordInput(
            label = stringResource(id = R.string.label_password),
            state = password,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The tap only opens the dialog; nothing is sent until the dialog is confirmed.
        PrimaryBlockButton(
            onClick = { confirm = true },
            enabled = password.valid.value && !loading,
            text = stringResource(id = R.string.button_delete_account),
        )
    }
}

/**
 * Deletion is refused while a subscription is valid: confirm closes, cancel asks by email instead.
 */
@Composable
fun AlertDeleteDenied(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Tapping outside the dialog or pressing back acts as OK, since onDismissRequest is onConfirm.
    AlertDialog(
        onDismissRequest = onConfirm,
        title = { Text(text = stringResource(id = R.string.title_delete_account_denied)) },
        text = { Text(text = stringResource(id = R.string.message_delete_account_denied)) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = stringResource(id = R.string.btn_ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(text = stringResource(id = R.string.btn_send_email))
            }
        },
    )
}
