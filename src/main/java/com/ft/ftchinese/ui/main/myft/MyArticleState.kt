/*
 * Reads the reading history and starred articles from the article database on the IO dispatcher
 * into Compose state that screens observe. Both lists are replaced whole on each load. A failure
 * to sync starred articles is logged and reported through the scaffold's snackbar.
 */
package com.ft.ftchinese.ui.main.myft

import android.content.Context
import android.util.Log
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.database.StarredArticle
import com.ft.ftchinese.repository.SavedContentSync
import com.ft.ftchinese.store.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The reading history and starred articles kept on the device.
 */
class MyArticleState(
    private val scaffoldState: ScaffoldState,
    private val context: Context,
) {
    private val db = ArticleDb.getInstance(context)

    var allRead by mutableStateOf(listOf<ReadArticle>())
        private set

    var allStarred by mutableStateOf(listOf<StarredArticle>())
        private set

    /**
     * Only the database read runs on IO; the assignment to allRead happens back on the caller's
     * dispatcher.
     */
    suspend fun loadAllRead() {
        allRead = withContext(Dispatchers.IO) { db.readDao().getAll() }
    }

    // Shows the local list at once, then again after a signed-in account's sync with the server.
    suspend fun loadAllStarred() {
        allStarred = withContext(Dispatchers.IO) { db.starredDao().getAll() }
        // Without a stored account, or with a null id, the method ends after the local read and no
        // sync runs.
        val accountId = SessionManager.getInstance(context).loadAccount()?.id ?: return
        try {
            allStarred = withContext(Dispatchers.IO) {
                SavedContentSync.run(context, accountId)
                db.starredDao().getAll()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("MyArticleState", "saved_content.sync_failed error=${e.javaClass.simpleName}")
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // loadAllStarred returns only after that.
            scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.loading_failed))
        }
    }
}

@Composable
fun rememberMyArticleState(
    scaffoldState: ScaffoldState,
    context: Context = LocalContext.current,
) = remember(scaffoldState) {
    MyArticleState(scaffoldState, context.applicationContext)
}
