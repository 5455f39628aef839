/*
 * Holds one article screen's state and the work behind it. load fetches the story on the IO
 * dispatcher, records it in reading history, reads its bookmark flag and then renders. render
 * checks access for the current language and sets either denied or html, never both.
 * switchLanguage and a repeat render reuse the fetched story without going to the network, so load
 * must have set story before rendering, bookmarking or a titled screenshot can do anything.
 */
package com.ft.ftchinese.ui.article.content

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import com.ft.ftchinese.audio.ArticleAudioHandoff
import com.ft.ftchinese.database.ArticleDb
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.content.TemplateBuilder
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Access
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Permission
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.service.SavedContentSyncWorker
import com.ft.ftchinese.store.FileStore
import com.ft.ftchinese.store.SavedContentSyncStore
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.text.ChineseContentConverter
import com.ft.ftchinese.text.ChineseDictionaryManager
import com.ft.ftchinese.ui.article.NavStore
import com.ft.ftchinese.ui.article.screenshot.ScreenshotMeta
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import com.ft.ftchinese.ui.util.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The story of a teaser: fetched from the API, checked against the reader's access and rendered
 * into the story template in the chosen language.
 */
class StoryState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connState: State<ConnectionState>,
    private val context: Context,
) : BaseState(scaffoldState, scope, context.resources, connState) {
    /**
     * Replaced by a copy with the new language variant on switchLanguage, and saved back to
     * NavStore then.
     */
    var teaser by mutableStateOf<Teaser?>(null)
        private set
    /**
     * Null until the first successful fetch. A failed fetch leaves any earlier story in place.
     */
    var story by mutableStateOf<Story?>(null)
        private set
    /**
     * Taken from teaser.langVariant on each load, then changed only by switchLanguage.
     */
    var language by mutableStateOf(Language.CHINESE)
        private set

    // The page to show; null while loading and when the reader may not read it.
    var html by mutableStateOf<String?>(null)
        private set

    /**
     * Read from the database after load, then flipped at once by toggleStar before its database
     * write finishes.
     */
    var starred by mutableStateOf(false)
        private set

    // The permission the reader lacks for the story in the current language, if any.
    var denied by mutableStateOf<Permission?>(null)
        private set

    /**
     * The teaser and language are set before the connectivity check, so the toolbar shows them
     * even when no fetch follows.
     */
    fun load(teaser: Teaser, account: Account?, isLight: Boolean) {
        this.teaser = teaser
        language = teaser.langVariant
        if (!ensureConnected()) return

        // Raised here and lowered in finally, so the overlay clears on success and on failure
        // alike.
        progress.value = true
        scope.launch {
            try {
                // Any network or decoding error is thrown here and handled by the catch below.
                val loaded = withContext(Dispatchers.IO) { fetchStory(teaser, account) }
                loaded.teaser = teaser
                story = loaded
                ArticleAudioHandoff.handOff(teaser, loaded)
                // Opening an article records it in the reading history.
                starred = withContext(Dispatchers.IO) {
                    val db = ArticleDb.getInstance(context)
                    val article = ReadArticle.fromStory(loaded)
                    db.readDao().insertOne(article)
                    db.starredDao().exists(article.id, article.type)
                }
                // Rendering comes after story and starred are set, because render reads story.
                render(account, isLight)
            } catch (e: Exception) {
                // The exception is mapped to a message resource or text for the snackbar. A
                // Success result shows nothing.
                when (val result = FetchResult.fromException(e)) {
                    is FetchResult.LocalizedError -> showSnackBar(result.msgId)
                    is FetchResult.TextError -> showSnackBar(result.text)
                    is FetchResult.Success -> {}
                }
            } finally {
                progress.value = false
            }
        }
    }

    // Bookmarks the story or drops its bookmark; a signed-in reader's change is queued for sync.
    fun toggleStar(account: Account?) {
        // Does nothing until a story has loaded.
        val s = story ?: return
        val article = ReadArticle.fromStory(s).toStarred()
        // The flag and toast change before the database write, so the icon responds without
        // waiting for IO.
        val next = !starred
        starred = next
        context.toast(if (next) R.string.alert_starred else R.string.alert_unstarred)
        scope.launch(Dispatchers.IO) {
            val dao = ArticleDb.getInstance(context).starredDao()
            val sync = SavedContentSyncStore.getInstance(context)
            // A signed-in reader's save or removal is also recorded in the sync store. Only then
            // is the sync worker queued, so signed-out changes stay local.
            if (next) {
                dao.insertOne(article)
                account?.let { sync.markLocalSave(it.id, article) }
            } else {
                dao.delete(article.id, article.type)
                account?.let { sync.markLocalUnsave(it.id, article.id, article.type) }
            }
            if (account != null) {
                SavedContentSyncWorker.enqueue(context)
            }
        }
    }

    // Draws the page into a PNG in the cache and hands the NavStore key of its screenshot on.
    fun screenshot(view: View, onSaved: (String) -> Unit) {
        // Needs a teaser for the file name, so it does nothing before load.
        val t = teaser ?: return
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out is
        // skipped.
        if (view.width == 0 || view.height == 0) return
        // The view is drawn on the calling thread. Only the PNG write moves to IO.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // In English, the English title is used, falling back to the Chinese one when blank.
        // Otherwise the Chinese title is used. Without a story, the teaser's title is used.
        val title = story?.let { if (language == Language.ENGLISH) it.titleEN.ifBlank { it.titleCN } else it.titleCN } ?: t.title
        scope.launch {
            // The name depends only on type and id, so a new screenshot of the same article
            // overwrites the previous file.
            val file = File(context.cacheDir, "screenshot-${t.type}-${t.id}.png")
            withContext(Dispatchers.IO) {
                // PNG is lossless, so the quality value does not reduce the image.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // The caller receives the NavStore key, not the file.
            onSaved(NavStore.saveScreenshot(ScreenshotMeta(Uri.fromFile(file), title)))
        }
    }

    // The teaser takes the choice, so audio and a return to the story keep it.
    fun switchLanguage(lang: Language, account: Account?, isLight: Boolean) {
        // The language is set even without a teaser. Only an existing teaser is saved and handed
        // to audio.
        language = lang
        teaser = teaser?.withLangVariant(lang)?.also {
            NavStore.saveTeaser(it)
            ArticleAudioHandoff.handOff(it, story)
        }
        // Re-renders the already fetched story. Access is checked again for the new language.
        scope.launch { render(account, isLight) }
    }

    private fun fetchStory(teaser: Teaser, account: Account?): Story {
        // trimEnd avoids a double slash. For example, "host/" + "/p" becomes "host/p".
        val fetch = Fetch().get(HostConfig.server.trimEnd('/') + teaser.jsApiPath)
            .setApiKey()
            .setClient()
        // The user id is sent only for a signed-in reader.
        account?.let { fetch.setUserId(it.id) }
        // A missing body becomes an empty string, which decodeFromString rejects by throwing, so
        // load shows an error.
        val body = fetch.endString().body.orEmpty()
        return marshaller.decodeFromString(Story.serializer(), body)
    }

    private suspend fun render(account: Account?, isLight: Boolean) {
        val s = story ?: return
        // A story without a permission is treated as free.
        val permission = s.permission ?: Permission.FREE
        // Access depends on the language too, so switching languages can move between the page and
        // the paywall.
        if (!Access.of(permission, account, language).granted) {
            denied = permission
            // Clearing html makes the screen show the paywall instead of the previous page.
            html = null
            return
        }
        denied = null
        // The app language is read before switching to IO. It selects the template and the Chinese
        // conversion of the finished page.
        val appLang = AppLanguageManager.current(context)
        html = withContext(Dispatchers.IO) {
            val template = FileStore(context).readStoryTemplate(appLang)
            val page = TemplateBuilder(template)
                .setLanguage(language)
                .setAppLanguage(appLang)
                .withStory(s)
                .withUserInfo(account)
                .withTheme(isLight)
                .withFontSize(SettingStore.getInstance(context).loadFontSize())
                .render()
            // The template is filled first and the whole page converted last, so the conversion
            // also covers text added by the template.
            ChineseContentConverter.convert(page, appLang, ChineseDictionaryManager.getInstance(context))
        }
    }
}

/**
 * Keyed only on scaffoldState. The scope, connection state and context are those of the first
 * composition.
 */
@Composable
fun rememberStoryState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope = rememberCoroutineScope(),
    connState: State<ConnectionState> = connectivityState(),
    context: Context = LocalContext.current,
) = remember(scaffoldState) {
    StoryState(scaffoldState, scope, connState, context)
}
