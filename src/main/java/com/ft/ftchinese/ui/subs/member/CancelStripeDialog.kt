/*
 * Shows a confirmation dialog for turning off Stripe auto-renewal. The confirm button runs
 * onConfirm, while the dismiss button and any outside dismissal both run onDismiss. The body uses
 * the caller's text if given, otherwise a default string resource.
 */
package com.ft.ftchinese.ui.subs.member

import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R

/**
 * bodyText is optional; when it is null the default cancel-auto-renew message is shown.
 */
@Composable
fun CancelStripeDialog(
    bodyText: String? = null,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm
            ) { Text(text = stringResource(id = R.string.action_cancel_auto_renew)) }
        },
        dismissButton = {
            Button(
                onClick = onDismiss
            ) { Text(text = stringResource(id = R.string.action_dont_cancel)) }
        },
        title = { Text(text = stringResource(id = R.string.title_auto_renew_confirm)) },
        text = { Text(text = bodyText ?: stringResource(id = R.string.body_cancel_auto_renew)) }
    )
}
