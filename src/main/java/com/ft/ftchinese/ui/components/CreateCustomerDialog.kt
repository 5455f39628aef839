/*
 * Shows a modal alert whose title says a Stripe customer ID is missing and whose body formats the
 * given email into the prompt string; the caller decides what confirming or dismissing does.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R

/**
 * Holds no visibility state, so the caller must stop composing this dialog to hide it, because
 * both buttons only invoke the supplied callbacks.
 */
@Composable
fun CreateCustomerDialog(
    email: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        // Dismissal requests are ignored; only the buttons close the dialog.
        onDismissRequest = { },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = "C")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "D")
            }
        },
        title = {
            Text(text = stringResource(id = R.string.stripe_customer_id_not_exists))
        },
        text = {
            stringResource(R.string.stripe_email_required_prompt, email)
                .let { Text(text = it) }
        }
    )
}
