package com.ft.ftchinese.service

import android.content.Context
import android.util.Log
import com.ft.ftchinese.repository.SavedContentSync
import com.ft.ftchinese.store.SessionManager
import java.util.concurrent.Executors
import java.util.concurrent.Future

private const val TAG = "SavedContentSyncWorker"

/**
 * Runs the saved-content sync of the signed-in account in the background, one at a time. A
 * failure is logged; the changes stay pending for the next run.
 */
object SavedContentSyncWorker {
    private val executor = Executors.newSingleThreadExecutor()

    fun enqueue(ctx: Context): Future<*> {
        val app = ctx.applicationContext
        return executor.submit {
            val accountId = SessionManager.getInstance(app).loadAccount(true)?.id ?: return@submit
            try {
                SavedContentSync.run(app, accountId)
            } catch (e: Exception) {
                Log.w(TAG, "saved_content.sync_failed error=${e.javaClass.simpleName}")
            }
        }
    }
}
