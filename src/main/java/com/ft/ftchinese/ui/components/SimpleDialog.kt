/*
 * Shows a confirm-or-cancel AlertDialog with plain text. Both the dismiss button and a tap outside
 * call onDismiss.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R

/**
 * A blank title is left out; a null dismissText leaves out the dismiss button.
 */
@Composable
fun SimpleDialog(
    title: String,
    text: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String = stringResource(id = R.string.btn_ok),
    dismissText: String? = stringResource(id = R.string.btn_cancel),
) {
    // Passing null for a slot makes AlertDialog leave it out. That is how a blank title and a
    // missing dismissText are handled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = if (title.isBlank()) null else {
            { Text(text = title) }
        },
        text = {
            Text(text = text)
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = confirmText)
            }
        },
        dismissButton = dismissText?.let {
            {
                // Calls the same onDismiss as a tap outside the dialog, so callers treat both
                // alike.
                TextButton(onClick = onDismiss) {
                    Text(text = it)
                }
            }
        },
    )
}
