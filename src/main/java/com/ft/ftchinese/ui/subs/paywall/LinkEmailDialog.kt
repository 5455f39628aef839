/*
 * Shows a modal prompt asking the reader to link an email first; it keeps no state, and both
 * buttons just call the callbacks passed in, so the caller must hide it by no longer composing it.
 */
package com.ft.ftchinese.ui.subs.paywall

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.AnnotatedText

@Composable
fun LinkEmailDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside or pressing back calls the same onDismiss as the dismiss button, so the
    // caller has a single close path to handle.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = "登录/注册")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "我点错了")
            }
        },
        title = {
            Text(text = "请先绑定Email")
        },
        text = {
            AnnotatedText(
                text = String.format(
                    stringResource(R.string.membership_link_email_warning),
                    "示例新闻",
                    "示例新闻"
                )
            )
        }
    )
}

@Preview
@Composable
fun PreviewLinkEmailDialog() {
    LinkEmailDialog(
        onConfirm = {},
        onDismiss = {}
    )
}
