/*
 * Keeps a queue of bookmark actions for each account, stored as a JSON list under the account id
 * itself as the preference key. mark drops any earlier action on the same id and type and appends
 * the new one, so the queue holds at most one action per article. remove subtracts the sent
 * actions by equality. save is called only from the synchronized mark and remove, so a read and
 * the write that follows it are not interleaved.
 */
package com.ft.ftchinese.store

import android.content.Context
import com.ft.ftchinese.database.StarredArticle
import com.ft.ftchinese.repository.SavedContentAction
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Bookmark changes of each account not yet sent to the server, oldest first.
 */
class SavedContentSyncStore private constructor(context: Context) {
    /**
     * Each key in this file is an account id; nothing else is stored here.
     */
    private val prefs = context.getSharedPreferences("saved_content_sync", Context.MODE_PRIVATE)
    private val serializer = ListSerializer(SavedContentAction.serializer())

    fun markLocalSave(accountId: String, article: StarredArticle) =
        mark(accountId, SavedContentAction(article.id, article.type, ACTION_SAVE))

    fun markLocalUnsave(accountId: String, id: String, type: String) =
        mark(accountId, SavedContentAction(id, type, ACTION_UNSAVE))

    /**
     * An empty list when the account has nothing queued; a decode failure is not caught here.
     */
    @Synchronized
    fun pending(accountId: String): List<SavedContentAction> =
        prefs.getString(accountId, null)?.let { Json.decodeFromString(serializer, it) }.orEmpty()

    // Drops the actions that were sent; later changes to the same articles stay.
    @Synchronized
    fun remove(accountId: String, sent: List<SavedContentAction>) = save(accountId, pending(accountId) - sent.toSet())

    // Only the latest change of an article counts.
    @Synchronized
    private fun mark(accountId: String, action: SavedContentAction) =
        save(accountId, pending(accountId).filterNot { it.id == action.id && it.type == action.type } + action)

    /**
     * Writes the whole list each time; apply commits it to disk asynchronously.
     */
    private fun save(accountId: String, actions: List<SavedContentAction>) {
        prefs.edit().putString(accountId, Json.encodeToString(serializer, actions)).apply()
    }

    companion object : ContextSingleton<SavedContentSyncStore>(::SavedContentSyncStore) {
        const val ACTION_SAVE = "save"
        const val ACTION_UNSAVE = "unsave"
    }
}
