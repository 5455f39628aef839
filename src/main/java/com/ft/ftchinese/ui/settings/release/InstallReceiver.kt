/*
 * Streams a package that DownloadManager has finished downloading into a PackageInstaller session,
 * commits the session, and sends the installer's result back to the receiver below. install writes
 * the bytes and then commits with a broadcast PendingIntent aimed at InstallReceiver. The system
 * later calls onReceive with a status. That status either opens the confirmation activity or is
 * logged.
 */
package com.ft.ftchinese.ui.settings.release

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log

private const val TAG = "AppInstaller"

/**
 * Hands a downloaded package to the system installer and receives the installer's status: when
 * the user has to confirm, it opens the system's confirmation screen.
 */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra defaults to STATUS_FAILURE, so an intent without one ends up in
        // the failure log branch.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> Log.i(TAG, "Installed")
            else -> Log.w(TAG, "Install failed ($status): ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
        }
    }

    companion object {
        // Copies the finished download into an install session and commits it.
        fun install(context: Context, downloadId: Long) {
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val installer = context.packageManager.packageInstaller
            val sessionId = installer.createSession(
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            )
            installer.openSession(sessionId).use { session ->
                ParcelFileDescriptor.AutoCloseInputStream(dm.openDownloadedFile(downloadId)).use { input ->
                    session.openWrite("package", 0, -1).use { input.copyTo(it) }
                }
                // From Android 12 a PendingIntent must declare its mutability; mutable lets the
                // installer add its status extras to the broadcast it delivers.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                // Using the session id as request code gives each session its own PendingIntent
                // instead of reusing an earlier one.
                val callback = PendingIntent.getBroadcast(
                    context, sessionId, Intent(context, InstallReceiver::class.java), flags
                )
                session.commit(callback.intentSender)
            }
        }
    }
}
