/*
 * Builds and remembers the state behind one channel page, then turns a channel's JSON teaser list
 * into HTML for display. load first shows any cached JSON for the channel. It then fetches the
 * page from the API, overwrites the cache and shows the fresh page, so htmlLoaded can change twice
 * per call. sendReadDur posts the span between construction and the call. It also posts the name
 * of the channel given to load.
 */
package com.ft.ftchinese.ui.article.chl

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.compose.material.MaterialTheme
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

import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.Endpoint
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState

import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "ChannelState"

@Composable
fun rememberChannelState(
    state: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
    isLight: Boolean = MaterialTheme.colors.isLight,
    language: AppLanguage = AppLanguageManager.current(context),
): ChannelState {
    // Only the scaffold state, connection state, theme and language are keys. A new scope or
    // context alone reuses the old instance, while a theme or language change builds a new one and
    // restarts startUnix.
    return remember(
        state,
        connectionState,
        isLight,
        language
    ) {
        ChannelState(
            state,
            scope,
            connectionState,
            context,
            isLight,
            language
        )
    }
}

/**
 * Because teasers defaults to an empty list, JSON with no teasers field decodes to a page that
 * renders no items.
 */
@Serializable
private class ChannelPage(val teasers: List<Teaser> = listOf())

/**
 * One channel page: fetched from the API, kept in the cache for the next start, and rendered into
 * the list template. It also times how long the page was read.
 */
class ChannelState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connState: State<ConnectionState>,
    private val context: Context,
    private val isLight: Boolean,
    private val language: AppLanguage,
) : BaseState(scaffoldState, scope, context.resources, connState) {
    /**
     * Whole seconds at construction: integer division drops the milliseconds, so 1000999 ms
     * becomes 1000 s.
     */
    private val startUnix = System.currentTimeMillis() / 1000
    /**
     * Stays null until load runs, so an earlier sendReadDur sends a null channel.
     */
    private var channel: ChannelSource? = null

    /**
     * Stays null until some JSON has been rendered; only this class assigns it.
     */
    var htmlLoaded by mutableStateOf<Loaded?>(null)
        private set

    // Shows the cached page at once, then the one the API serves.
    fun load(source: ChannelSource) {
        channel = source
        // The file name includes the channel name, so each channel keeps its own cache file across
        // app starts.
        val cache = File(context.cacheDir, "channel_${source.name}.json")
        scope.launch {
            // The file is read on the IO dispatcher. A missing file skips this step, and rendering
            // happens back on the scope's dispatcher.
            withContext(Dispatchers.IO) { cache.takeIf { it.exists() }?.readText() }?.let {
                htmlLoaded = Loaded(render(it), isRemote = false)
            }
            // When offline, the cached page, if any, is all that is shown.
            if (!ensureConnected()) {
                return@launch
            }
            // Progress is cleared after both a successful fetch and a caught failure.
            progress.value = true
            try {
                // A null body becomes an empty string and is written to the cache before render
                // parses it.
                val body = withContext(Dispatchers.IO) {
                    Fetch().get(Endpoint.channel)
                        .addQuery("name", source.name)
                        .setApiKey()
                        .endString()
                        .body
                        .orEmpty()
                        .also { cache.writeText(it) }
                }
                // isRemote marks this page as fetched, unlike the cached one shown above.
                htmlLoaded = Loaded(render(body), isRemote = true)
            } catch (e: Exception) {
                Log.i(TAG, "Channel ${source.name}: $e")
                // The exception is mapped to a resource message or plain text for the snackbar;
                // the Success case shows nothing.
                when (val result = FetchResult.fromException(e)) {
                    is FetchResult.LocalizedError -> showSnackBar(result.msgId)
                    is FetchResult.TextError -> showSnackBar(result.text)
                    is FetchResult.Success -> {}
                }
            }
            progress.value = false
        }
    }

    private fun render(body: String): String {
        val page = marshaller.decodeFromString(ChannelPage.serializer(), body)
        // Titles are HTML-escaped before insertion and items are joined by newlines; no teasers
        // gives an empty list body.
        val items = page.teasers.joinToString("\n") {
            "<li><a href=\"${HostConfig.server}/${it.type}/${it.id}\">${TextUtils.htmlEncode(it.title)}</a></li>"
        }
        // The template is read from resources on every render, and use closes the reader.
        val template = context.resources.openRawResource(R.raw.list).bufferedReader().use { it.readText() }
        // Each placeholder is replaced everywhere it appears; with isLight true, {{theme}} becomes
        // light.
        return template
            .replace("{{lang}}", language.serverTag)
            .replace("{{theme}}", if (isLight) "light" else "dark")
            .replace("{{content}}", items)
    }

    // Reports the time since this page was opened, off the main thread so it outlives the screen.
    fun sendReadDur(context: Context, userId: String) {
        val body = buildJsonObject {
            put("userId", userId)
            put("startUnix", startUnix)
            // End time is taken when the call is made; startUnix 100 and endUnix 160 mean 60
            // seconds read.
            put("endUnix", System.currentTimeMillis() / 1000)
            put("channel", channel?.name)
        }.toString()
        // A failed post is only logged and is never retried.
        thread {
            try {
                Fetch().post(Endpoint.readDuration).setApiKey().setUserId(userId).send(body).endString()
            } catch (e: Exception) {
                Log.i(TAG, "Read duration not sent: $e")
            }
        }
    }
}
