package com.ft.ftchinese.repository

import android.content.Context
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.StarredArticle
import com.ft.ftchinese.store.SavedContentSyncStore

private const val TAG = "SavedContentSync"

/**
 * Five minutes in seconds: 5 * 60 = 300.
 */
private const val ACCESS_TOKEN_REFRESH_SKEW_SECONDS = 5 * 60L

/**
 * Keeps the starred articles of an account in step with the server. Blocking.
 */
object SavedContentSync {
    // Sends the account's pending bookmark changes first, then adds what was saved elsewhere.
    fun run(context: Context, accountId: String) {
        val store = SavedContentSyncStore.getInstance(context)
        val pending = store.pending(accountId)
        if (pending.isNotEmpty()) {
            SavedContentClient.send(accountId, pending)
            store.remove(accountId, pending)
        }
        val dao = ArticleDb.getInstance(context).starredDao()
        val items = SavedContentClient.listAll(accountId)
        // An article unstarred while this sync ran is not added back.
        val unsaved = store.pending(accountId).filter { it.action == SavedContentSyncStore.ACTION_UNSAVE }
        items.filterNot { dao.exists(it.id, it.type) || unsaved.any { u -> u.id == it.id && u.type == it.type } }
            .forEach { dao.insertOne(StarredArticle(it.id, it.type, title = it.title, standfirst = it.standfirst)) }
    }
}
