/*
 * Checks SavedContentSyncWorker. It sends the saves and unsaves queued per user in
 * SavedContentSyncStore to the stub's saved-content API and writes the server's list back into the
 * starred-article table. Pending changes clear only after a successful send. An article unstarred
 * while a send is in flight must stay removed, and a failed send leaves the queue as it was. Each
 * test signs the device in as u1 and points HostConfig at the stub.
 */
package com.ft.ftchinese.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.StarredArticle
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.service.SavedContentSyncWorker
import com.ft.ftchinese.store.SavedContentSyncStore
import com.ft.ftchinese.store.SessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class SavedContentSyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = ApiStubServer().start()
    private val store = SavedContentSyncStore.getInstance(app)
    private val dao = ArticleDb.getInstance(app).starredDao()

    @After
    fun tearDown() = stub.close()

    @Test
    fun pendingChangesReachTheServerAndItsSavesComeBack() {
        HostConfig.server = stub.url
        SessionManager.getInstance(app).saveAccount(Account(id = "u1"))
        // Saved on another device; the server sends its content with it.
        stub.addArticle(buildJsonObject { put("id", "9"); put("titleCN", "别处收藏"); put("standfirstCN", "导语") })
        // Puts article 9 on the server's list directly, as if saved on another device, without
        // touching the local store.
        SavedContentClient.send("u1", listOf(SavedContentAction("9", "story", "save")))

        store.markLocalSave("u1", StarredArticle("1", "story", title = "One"))
        store.markLocalSave("u1", StarredArticle("2", "story", title = "Two"))
        // Only the latest change of an article is sent.
        store.markLocalUnsave("u1", "2", "story")
        // Only article 1 is stored locally; article 9 has to arrive from the server.
        dao.insertOne(StarredArticle("1", "story", title = "One"))
        SavedContentSyncWorker.enqueue(app).get()

        // Article 2 was saved and then unsaved, so only its unsave is sent, and the server lists 1
        // and 9.
        assertEquals(listOf("1", "9"), SavedContentClient.listAll("u1").map { it.id })
        assertEquals(emptyList<SavedContentAction>(), store.pending("u1"))
        assertEquals(setOf("1", "9"), dao.getAll().map { it.id }.toSet())
        // Article 9 takes its title and standfirst from the content the server sends.
        assertEquals("别处收藏" to "导语", dao.getAll().single { it.id == "9" }.let { it.title to it.standfirst })
    }

    @Test
    fun anArticleUnstarredWhileTheSyncRunsIsNotAddedBack() {
        HostConfig.server = stub.url
        SessionManager.getInstance(app).saveAccount(Account(id = "u1"))
        listOf("1", "2", "3").forEach {
            dao.insertOne(StarredArticle(it, "story", title = it))
            store.markLocalSave("u1", StarredArticle(it, "story", title = it))
        }
        // The reader unstars "3" while its save is on the way to the server.
        lateinit var send: (ApiStubServer.Call) -> ApiStubServer.Reply
        var unstarred = false
        send = stub.route("POST", "/api/saved-content") { call ->
            send(call).also {
                // Only the first POST unstars 3, so later sends go through undisturbed.
                if (!unstarred) {
                    unstarred = true
                    dao.delete("3", "story")
                    store.markLocalUnsave("u1", "3", "story")
                }
            }
        }!!
        SavedContentSyncWorker.enqueue(app).get()
        // The second run gives the unsave queued during the first run its chance to reach the
        // server.
        SavedContentSyncWorker.enqueue(app).get()

        assertEquals(setOf("1", "2"), SavedContentClient.listAll("u1").map { it.id }.toSet())
        assertEquals(setOf("1", "2"), dao.getAll().map { it.id }.toSet())
    }

    @Test
    fun aFailedSyncKeepsTheChangesPending() {
        HostConfig.server = stub.url
        SessionManager.getInstance(app).saveAccount(Account(id = "u1"))
        store.markLocalSave("u1", StarredArticle("1", "story"))
        // With the stub closed, the send fails.
        stub.close()

        SavedContentSyncWorker.enqueue(app).get()

        assertEquals(listOf(SavedContentAction("1", "story", "save")), store.pending("u1"))
    }
}
