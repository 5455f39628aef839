/*
 * Draws the release settings menu as a full-width column of four rows with the same padding: a
 * switch for checking on launch, then three arrow rows that open the downloads folder, delete the
 * download and refresh the release from the server. The menu keeps no state of its own. The caller
 * owns checkOnLaunch and progress, and reacts to taps through the callbacks. A refresh in progress
 * affects only the last row.
 */
package com.ft.ftchinese.ui.settings.release

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The switch shows checkOnLaunch as it is passed in and only reports the new value through
 * onToggleCheck. It stays where it is until the caller passes the changed flag back.
 */
@Composable
fun ReleaseMenu(
    checkOnLaunch: Boolean,
    onToggleCheck: (Boolean) -> Unit,
    onDeleteDownload: () -> Unit,
    onOpenDownloadsFolder: () -> Unit,
    onRefreshRelease: () -> Unit,
    progress: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row itself does nothing on click; only the switch toggles.
        ClickableRow(
            onClick = {},
            contentPadding = PaddingValues(Dimens.dp16),
            endIcon = {
                Switch(checked = checkOnLaunch, onCheckedChange = onToggleCheck)
            }
        ) {
            Text(
                text = stringResource(id = R.string.release_check_on_launch),
                style = MaterialTheme.typography.body1,
            )
        }

        ClickableRow(
            contentPadding = PaddingValues(Dimens.dp16),
            endIcon = {
                Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null)
            },
            onClick = onOpenDownloadsFolder
        ) {
            Text(
                text = stringResource(id = R.string.release_local_title),
                style = MaterialTheme.typography.body1,
            )
        }

        ClickableRow(
            endIcon = {
                Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null)
            },
            onClick = onDeleteDownload,
            contentPadding = PaddingValues(Dimens.dp16),
        ) {
            Text(
                text = stringResource(id = R.string.release_delete_title),
                style = MaterialTheme.typography.body1,
            )
        }

        // Only this row uses progress. With progress = true it gets enabled = false, while the
        // folder and delete rows stay connected to their callbacks during a refresh.
        ClickableRow(
            endIcon = {
                Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null)
            },
            onClick = onRefreshRelease,
            enabled = !progress,
            contentPadding = PaddingValues(Dimens.dp16)
        ) {
            Text(
                text = stringResource(id = R.string.release_server_title),
                style = MaterialTheme.typography.body1,
            )
        }
    }
}

/**
 * Shows the switch on and no refresh running. All callbacks are empty, so nothing responds to taps
 * in the preview.
 */
@Preview(showBackground = true)
@Composable
fun PreviewReleaseMenu() {
    ReleaseMenu(
        checkOnLaunch = true,
        onToggleCheck = {},
        onDeleteDownload = {},
        onOpenDownloadsFolder = {},
        onRefreshRelease = {},
        progress = false,
    )
}
