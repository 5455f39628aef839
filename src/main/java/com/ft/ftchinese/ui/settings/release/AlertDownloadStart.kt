package com.ft.ftchinese.ui.settings.release

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.SimpleDialog

/**
 * Tells that the download runs in the background and the installer opens when it is done.
 */
@Composable
fun AlertDownloadStart(
    onDismiss: () -> Unit,
) {
    SimpleDialog(
        title = "",
        text = stringResource(id = R.string.download_running),
        onDismiss = onDismiss,
        onConfirm = onDismiss,
        dismissText = null,
    )
}
