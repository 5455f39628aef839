/*
 * Renders one newer release: its version name in the heading, its notes when present, and a
 * download button. The label of that button is chosen by the caller's DownloadStage, and progress
 * turns it off.
 */
package com.ft.ftchinese.ui.settings.release

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.AppRelease
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.Heading2
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.theme.Dimens

/**
 * A newer release, its notes and one button whose label follows the download's stage.
 */
@Composable
fun DownloadMenu(
    progress: Boolean,
    downloadStage: DownloadStage,
    release: AppRelease,
    onClick: (AppRelease) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
    ) {
        Heading2(stringResource(id = R.string.found_new_release, release.versionName))
        // A release without notes shows no body text.
        release.body?.let { BodyText2(it) }
        // The button passes the release back to onClick and is disabled while progress is true. In
        // the Progress stage, for example, its label is btn_downloading, and Completed gives
        // btn_download_complete.
        PrimaryBlockButton(
            onClick = { onClick(release) },
            enabled = !progress,
            text = stringResource(
                id = when (downloadStage) {
                    is DownloadStage.NotStarted -> R.string.btn_download_now
                    is DownloadStage.Progress -> R.string.btn_downloading
                    is DownloadStage.Completed -> R.string.btn_download_complete
                }
            ),
        )
    }
}
