/*
 * Hosts the release screen. It wires DownloadManager broadcasts to handlers held by the release
 * state, loads release info when first shown, and routes the download button by the current
 * download stage. Receivers are registered when the composable enters composition and unregistered
 * on dispose, and both steps use the same handler objects from rememberReleaseState. A click
 * before the download starts begins it and raises a dialog. A click during the download shows a
 * toast, and a click after it completes opens the system downloads list.
 */
package com.ft.ftchinese.ui.settings.release

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.util.toast

@Composable
fun ReleaseActivityScreen(
    scaffoldState: ScaffoldState,
    cached: Boolean,
) {
    val context = LocalContext.current

    val state = rememberReleaseState(scaffoldState)

    // Keyed on Unit, so registration happens once when the screen enters composition rather than
    // on every recomposition; RECEIVER_NOT_EXPORTED limits the receivers to broadcasts other apps
    // cannot send directly.
    DisposableEffect(Unit) {
        ContextCompat.registerReceiver(
            context,
            state.onNotificationClicked,
            IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        ContextCompat.registerReceiver(
            context,
            state.onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Both receivers must be unregistered here, or they stay registered on the context after
        // the screen leaves composition.
        onDispose {
            context.unregisterReceiver(state.onNotificationClicked)
            context.unregisterReceiver(state.onDownloadComplete)
        }
    }


    val (showDialog, setShowDialog) = remember {
        mutableStateOf(false)
    }

    // Runs once on first composition; the cached flag is only honoured here, while the refresh
    // menu item always reloads with false.
    LaunchedEffect(Unit) {
        state.loadRelease(cached)
    }

    // The flag is only set in the NotStarted branch below, and the lambda passed to the dialog
    // clears it.
    if (showDialog) {
        AlertDownloadStart {
            setShowDialog(false)
        }
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value
    ) {
        ReleaseScreen(
            menu = {
                ReleaseMenu(
                    checkOnLaunch = state.checkOnLaunch,
                    onToggleCheck = state::switchCheckOnLaunch,
                    onDeleteDownload = {
                        state.removeAnyApk()
                    },
                    onOpenDownloadsFolder = {
                        context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                    },
                    onRefreshRelease = {
                        state.loadRelease(false)
                    },
                    progress = state.progress.value,
                )
            },
            releaseContent = {
                // Only shown once a newer release is known.
                state.newRelease?.let { newRelease ->
                    DownloadMenu(
                        progress = state.progress.value,
                        downloadStage = state.downloadStage,
                        release = newRelease,
                        onClick = { release ->
                            when (state.downloadStage) {
                                is DownloadStage.NotStarted -> {
                                    // The download is started before the dialog is shown, so the
                                    // stage can move on while the dialog is open.
                                    state.initDownload(release)
                                    setShowDialog(true)
                                }
                                is DownloadStage.Progress -> {
                                    context.toast("Please wait for download to finish")
                                }
                                is DownloadStage.Completed -> {
                                    // In the Completed stage the button opens the system downloads
                                    // list rather than installing directly.
                                    context.startActivity(
                                        Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                                    )
                                }
                            }
                        }
                    )
                }
            }
        )
    }
}
