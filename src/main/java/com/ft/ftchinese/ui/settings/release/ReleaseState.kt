/*
 * Finds out whether the server offers a release newer than the installed app, keeps it in
 * SettingStore, and downloads its package through DownloadManager for the release screen. At
 * launch, checkReleaseOnLaunch keeps a newer release and posts a notification. On the screen,
 * ReleaseState shows the kept or freshly fetched release and starts or removes the download.
 * store.downloadId is the shared link between a kept release and its download: keepRelease resets
 * it when the release changes, initDownload sets it, and stageOf and onDownloadComplete read it
 * back. rememberReleaseState builds one ReleaseState per scaffold and connection state.
 */
package com.ft.ftchinese.ui.settings.release

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import com.ft.ftchinese.R
import com.ft.ftchinese.model.AppRelease
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.repository.ReleaseRepo
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.ui.settings.SettingsActivity
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Flags 0 asks only for the basic package info, which is enough for the version code that isNewer
 * compares.
 */
internal fun installedVersion(context: Context): PackageInfo =
    context.packageManager.getPackageInfo(context.packageName, 0)

/**
 * Used as the channel id, and its hashCode as the notification id, so a later announcement
 * replaces an earlier one instead of stacking.
 */
private const val RELEASE_CHANNEL = "release"

/**
 * The check that the settings switch turns on: a release newer than the installed one is kept for
 * the release screen and announced by a notification that opens it there.
 */
suspend fun checkReleaseOnLaunch(context: Context) {
    // Returns before any network call when the settings switch is off.
    val store = SettingStore.getInstance(context)
    if (!store.checkReleaseOnLaunch) return
    // A result that is not Success ends the check silently, because nothing is shown on screen at
    // launch.
    val release = (ReleaseRepo.asyncGetLatest() as? FetchResult.Success)?.data ?: return
    // An equal or older version code stops here, so such a release is neither kept nor announced.
    if (!isNewer(context, release)) return
    // The Boolean result is not needed here, but the call still drops a tracked download id that
    // belonged to a different release.
    store.keepRelease(release)

    val manager = NotificationManagerCompat.from(context)
    // Creating the channel again on every check is allowed when it already exists; the compat call
    // only needs a name for the channel.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(RELEASE_CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.pref_check_new_version))
            .build()
    )
    // Tapping the notification opens SettingsActivity through the intent from deepLinkIntent;
    // FLAG_IMMUTABLE keeps that intent from being changed.
    val open = PendingIntent.getActivity(context, 0, SettingsActivity.deepLinkIntent(context), PendingIntent.FLAG_IMMUTABLE)
    manager.notify(
        RELEASE_CHANNEL.hashCode(),
        NotificationCompat.Builder(context, RELEASE_CHANNEL)
            .setSmallIcon(R.drawable.ic_new_releases_claret_24dp)
            .setContentTitle(context.getString(R.string.found_new_release, release.versionName))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
    )
}

/**
 * Compares the server's versionCode with the installed long version code. For example, 120 against
 * 119 is newer, while 119 against 119 is not.
 */
private fun isNewer(context: Context, release: AppRelease) =
    release.versionCode > PackageInfoCompat.getLongVersionCode(installedVersion(context))

// Keeps the release found. A download belongs to the release it was started for: true when the
// release is another one, whose download was dropped.
private fun SettingStore.keepRelease(release: AppRelease): Boolean {
    // A missing saved release counts as another one, because null differs from any code. For
    // example, saved 118 and found 120 gives true and resets the id; saved 120 and found 120 keeps
    // the id.
    val other = loadRelease()?.versionCode != release.versionCode
    // -1 marks that no download is tracked; stageOf tests for it with < 0 and removeAnyApk with >=
    // 0.
    if (other) downloadId = -1
    saveRelease(release)
    return other
}

/**
 * Where the package download stands. A failed or vanished download maps back to NotStarted, so the
 * reader can start it again.
 */
sealed class DownloadStage {
    object NotStarted : DownloadStage()
    object Progress : DownloadStage()
    object Completed : DownloadStage()
}

/**
 * The release check: the newer release the server offers, if any, and the download of its
 * package through DownloadManager, which is installed once complete.
 */
class ReleaseState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connState: State<ConnectionState>,
    private val context: Context,
) : BaseState(scaffoldState, scope, context.resources, connState) {
    private val store = SettingStore.getInstance(context)
    /**
     * This DownloadManager handles the enqueue, query and remove calls below.
     */
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Mirrors the stored flag so the switch recomposes; switchCheckOnLaunch writes both values
     * together.
     */
    var checkOnLaunch by mutableStateOf(store.checkReleaseOnLaunch)
        private set

    /**
     * Stays null until show finds a release that is newer than the installed app.
     */
    var newRelease by mutableStateOf<AppRelease?>(null)
        private set

    /**
     * Built from the stored id, so reopening the screen shows a download that is still running or
     * already complete.
     */
    var downloadStage by mutableStateOf(stageOf(store.downloadId))
        private set

    /**
     * Handles download-complete broadcasts. Any id other than the tracked one, including the -1
     * default, is ignored.
     */
    val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id != store.downloadId) return
            // Queries the status again instead of trusting the broadcast: a download that ended in
            // failure maps to NotStarted and gets the failure message.
            downloadStage = stageOf(id)
            if (downloadStage != DownloadStage.Completed) {
                showSnackBar(R.string.download_failed)
                return
            }
            try {
                // Any exception thrown while installing the downloaded package becomes an
                // installation-failed snackbar instead of a crash.
                InstallReceiver.install(context, id)
            } catch (e: Exception) {
                showSnackBar(R.string.installation_failed)
            }
        }
    }

    /**
     * Opens the system list of downloads. FLAG_ACTIVITY_NEW_TASK is needed because the context
     * used to start it need not be an Activity.
     */
    val onNotificationClicked = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            context.startActivity(
                Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * The store is written first, so the next launch check sees the new value.
     */
    fun switchCheckOnLaunch(on: Boolean) {
        store.checkReleaseOnLaunch = on
        checkOnLaunch = on
    }

    // With cached, the release found by the last check is shown when there is one.
    fun loadRelease(cached: Boolean) {
        // The cached path makes no network call; show still decides whether the kept release is
        // newer than the installed app.
        if (cached) {
            store.loadRelease()?.let {
                show(it)
                return
            }
        }
        // Returns without fetching when ensureConnected reports no connection.
        if (!ensureConnected()) return

        progress.value = true
        scope.launch {
            val result = ReleaseRepo.asyncGetLatest()
            // Progress is cleared before the result is handled, so the indicator stops whatever
            // the outcome.
            progress.value = false
            when (result) {
                is FetchResult.LocalizedError -> showSnackBar(result.msgId)
                is FetchResult.TextError -> showSnackBar(result.text)
                is FetchResult.Success -> {
                    // A different release means its old download was dropped, so the shown stage
                    // has to go back to NotStarted as well.
                    if (store.keepRelease(result.data)) {
                        downloadStage = DownloadStage.NotStarted
                    }
                    show(result.data)
                }
            }
        }
    }

    private fun show(release: AppRelease) {
        // After an update is installed, the kept release is no longer newer, so it is hidden and
        // the already-latest message is shown.
        newRelease = release.takeIf { isNewer(context, it) }
        if (newRelease == null) {
            showSnackBar(R.string.already_latest_release)
        }
    }

    fun initDownload(release: AppRelease) {
        // Saves into the app's external Downloads folder as reader-v<versionName>.apk; for
        // example, versionName 6.1.0 gives reader-v6.1.0.apk.
        val request = DownloadManager.Request(Uri.parse(release.apkUrl))
            .setTitle(resources.getString(R.string.download_title, release.versionName))
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "reader-v${release.versionName}.apk")
        // The stored id ties later broadcasts and stageOf to this download; an earlier id is
        // overwritten without being removed from DownloadManager.
        store.downloadId = downloadManager.enqueue(request)
        downloadStage = DownloadStage.Progress
    }

    // Deletes the tracked download and any package left in the download folder.
    fun removeAnyApk() {
        // DownloadManager.remove is only called for a tracked id; the id is then reset so stageOf
        // reports NotStarted.
        if (store.downloadId >= 0) {
            downloadManager.remove(store.downloadId)
            store.downloadId = -1
        }
        // Deletes every .apk in the folder, not just the tracked one. A null folder or listing
        // skips this step.
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?.listFiles { file -> file.extension == "apk" }
            ?.forEach { it.delete() }
        downloadStage = DownloadStage.NotStarted
    }

    private fun stageOf(id: Long): DownloadStage {
        if (id < 0) return DownloadStage.NotStarted
        // A null cursor, or one with no row (for example a download removed by the user), falls
        // through to NotStarted; use closes the cursor.
        downloadManager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Statuses other than success and failure, such as pending, running or paused, all
                // count as Progress.
                return when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_SUCCESSFUL -> DownloadStage.Completed
                    DownloadManager.STATUS_FAILED -> DownloadStage.NotStarted
                    else -> DownloadStage.Progress
                }
            }
        }
        return DownloadStage.NotStarted
    }
}

/**
 * The state is remembered only by scaffoldState and connState, so a new scope or context alone
 * does not rebuild it.
 */
@Composable
fun rememberReleaseState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    connState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
) = remember(scaffoldState, connState) {
    ReleaseState(scaffoldState, scope, connState, context)
}
