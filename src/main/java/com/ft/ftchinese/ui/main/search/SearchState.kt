/*
 * Holds the search page's state. onSearch checks the keyword and the connection, records the
 * keyword in private preferences, fetches matching teasers on the IO dispatcher and renders them
 * into the HTML string htmlLoaded. keywordSet mirrors the stored history only after
 * loadKeywordHistory has run. The web view is held only after onWebViewCreated; before that, a
 * search does not stop any page.
 */
package com.ft.ftchinese.ui.main.search

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.webkit.WebView
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.Endpoint
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer

/**
 * Searches the API for a keyword, renders the results with the raw/search template and keeps the
 * keywords searched on the device, newest first.
 */
@Stable
class SearchState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
    context: Context,
    private val language: AppLanguage,
) : BaseState(scaffoldState, scope, resources, connState) {
    /**
     * History lives in its own private preferences file, as one newline-joined string under
     * KEY_KEYWORDS.
     */
    private val prefs = context.getSharedPreferences("keyword_history", Context.MODE_PRIVATE)
    private var webView: WebView? = null

    var keywordSet by mutableStateOf<Set<String>>(emptySet())
        private set

    var noResult by mutableStateOf(false)
        private set

    var htmlLoaded by mutableStateOf("")
        private set

    fun loadKeywordHistory() {
        // A missing key yields an empty set. Empty pieces are dropped, and toSet keeps the stored
        // order, newest first.
        keywordSet = prefs.getString(KEY_KEYWORDS, null)
            ?.split('\n')
            ?.filter { it.isNotEmpty() }
            ?.toSet()
            ?: emptySet()
    }

    fun truncateHistory() {
        keywordSet = emptySet()
        // apply writes in the background, while the in-memory set is cleared at once so the list
        // empties immediately.
        prefs.edit().remove(KEY_KEYWORDS).apply()
    }

    fun onWebViewCreated(webView: WebView) {
        this.webView = webView
    }

    fun onSearch(keyword: String, account: Account?) {
        if (keyword.isBlank()) {
            showSnackBar(R.string.prompt_no_keyword)
            return
        }
        if (!ensureConnected()) {
            return
        }

        // The new keyword goes first and the set drops the later duplicate, so a repeat moves to
        // the front: with {a, b}, searching b gives {b, a}. The history is saved before the fetch,
        // so failed searches are recorded too.
        keywordSet = setOf(keyword) + keywordSet
        prefs.edit().putString(KEY_KEYWORDS, keywordSet.joinToString("\n")).apply()

        // Stops the page of the previous results while the next ones load.
        webView?.stopLoading()
        progress.value = true
        scope.launch {
            val result = search(keyword, account)
            // Progress is cleared for every outcome, before the result is examined.
            progress.value = false

            when (result) {
                is FetchResult.LocalizedError -> showSnackBar(result.msgId)
                is FetchResult.TextError -> showSnackBar(result.text)
                is FetchResult.Success -> {
                    // noResult and htmlLoaded change only on success. On an error the earlier
                    // results stay and only a snackbar appears.
                    noResult = result.data.isEmpty()
                    htmlLoaded = render(keyword, result.data)
                }
            }
        }
    }

    /**
     * The user id is added only when an account is given. A missing body counts as zero results,
     * and any exception becomes a FetchResult through fromException instead of reaching onSearch.
     */
    private suspend fun search(keyword: String, account: Account?): FetchResult<List<Teaser>> {
        return withContext(Dispatchers.IO) {
            try {
                val body = Fetch()
                    .get(Endpoint.search)
                    .setApiKey()
                    .apply { account?.let { setUserId(it.id) } }
                    .addQuery("q", keyword)
                    .endString()
                    .body
                FetchResult.Success(
                    body?.let { marshaller.decodeFromString(ListSerializer(Teaser.serializer()), it) }.orEmpty()
                )
            } catch (e: Exception) {
                FetchResult.fromException(e)
            }
        }
    }

    // Each result links to its article's path, which resolves against the page's base URL.
    private fun render(keyword: String, teasers: List<Teaser>): String {
        // Simplified Chinese uses the search template; every other language uses search_big5.
        val template = when (language) {
            AppLanguage.SIMPLIFIED -> R.raw.search
            else -> R.raw.search_big5
        }
        // Id, title and keyword are HTML-escaped. A teaser of type story, id 001 and title A & B
        // becomes a list item linking to /story/001 with the text A &amp; B.
        val items = teasers.joinToString("\n") {
            "<li><a href=\"/${it.type}/${TextUtils.htmlEncode(it.id)}\">${TextUtils.htmlEncode(it.title)}</a></li>"
        }
        // The template is read anew on every render, and replace swaps every occurrence of each
        // placeholder.
        return resources.openRawResource(template).bufferedReader().use { it.readText() }
            .replace("{{keyword}}", TextUtils.htmlEncode(keyword))
            .replace("{{results}}", items)
    }

    companion object {
        private const val KEY_KEYWORDS = "keywords"
    }
}

@Composable
fun rememberSearchState(
    scaffoldState: ScaffoldState,
    language: AppLanguage,
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffoldState, language, connState) {
    // Only scaffoldState, language and connState are keys. A change in any of them builds a fresh
    // state whose history stays empty until loadKeywordHistory runs again; a new scope or context
    // alone keeps the old state.
    SearchState(scaffoldState, scope, context.resources, connState, context, language)
}
