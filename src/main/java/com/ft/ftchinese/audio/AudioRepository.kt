/*
 * Turns an article into a playable audio URL and the page shown beside it, for one account.
 * prefetch and resolve fill an in-memory map and the shared AudioMetadataCache through lookup,
 * which batches FT IDs to the v2 playlist API and other IDs to the legacy jsapi endpoint.
 * freshMetadata discards entries older than five minutes. resolve checks story identity and
 * access, then chooses audio from metadata, the story or the teaser's URLs; document fetches or
 * renders HTML for the result. All network traffic goes through request, which maps HTTP statuses
 * to audio exceptions and caps response size.
 */
package com.ft.ftchinese.audio

import android.content.Context
import android.util.Log
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Story
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.content.TemplateBuilder
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Access
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Permission
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.store.FileStore
import com.ft.ftchinese.store.WebAccessTokenStore
import com.ft.ftchinese.text.ChineseContentConverter
import com.ft.ftchinese.text.ChineseDictionaryManager
import com.ft.ftchinese.ui.util.UriUtils
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

const val AUDIO_LOG_TAG = "FTAudioAndroid"

/**
 * True when there is no story, or for a non-bilingual Story, Premium or Interactive item with an
 * audio ID. document then loads the audio page instead of rendering the story template.
 */
fun usesTranscriptPage(item: ResolvedArticleAudio): Boolean {
    return item.story == null || (item.language != Language.BILINGUAL &&
        item.audioId != null &&
        item.source.type in listOf(ArticleType.Story, ArticleType.Premium, ArticleType.Interactive))
}

/**
 * Redirects are not followed, so 3xx responses reach the status mapping in request; each call
 * times out after 20 seconds.
 */
class AudioRepository(
    private val context: Context,
    private val account: Account?,
    baseUrl: String = UriUtils.discoverHost(account?.membership),
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .callTimeout(20, TimeUnit.SECONDS)
        .build(),
    private val accessToken: () -> String? = { WebAccessTokenStore.getInstance(context).load() },
) : AudioCatalog {
    private val host = baseUrl.trimEnd('/')
    // Scopes persistent cache keys by account ID and web privilege tier, so entries are not reused
    // across users or tiers; a signed-out reader gives :guest.
    private val cacheScope = "${account?.id.orEmpty()}:${account?.membership?.webPrivilegeTier ?: "guest"}"
    // Keyed by AudioQueue.key without a scope, since each repository instance serves a single
    // account.
    private val metadata = mutableMapOf<String, AudioMetadataSnapshot>()

    private fun cacheKey(item: Teaser) = "$cacheScope:${AudioQueue.key(item)}"

    // Takes the newer of the in-memory and persistent entries and copies it into memory. An entry
    // older than METADATA_MAX_AGE_MS, for example one fetched six minutes ago, is removed from
    // both and reported as null so callers fetch again.
    private fun freshMetadata(item: Teaser): AudioMetadataSnapshot? {
        val key = AudioQueue.key(item)
        val value = listOfNotNull(metadata[key], AudioMetadataCache.get(cacheKey(item)))
            .maxByOrNull { it.fetchedAt } ?: return null
        metadata[key] = value
        if (System.currentTimeMillis() - value.fetchedAt > METADATA_MAX_AGE_MS) {
            metadata.remove(key)
            AudioMetadataCache.remove(cacheKey(item))
            return null
        }
        return value
    }

    // Clears both metadata layers and the seeded story, so the next resolve looks the item up from
    // scratch.
    override fun invalidate(source: Teaser) {
        metadata.remove(AudioQueue.key(source))
        AudioMetadataCache.remove(cacheKey(source))
        AudioArticleSeeds.remove(source)
    }

    override suspend fun prefetch(items: List<Teaser>) {
        // FT items and legacy items are looked up in separate batches.
        for (isFT in listOf(true, false)) {
            // Only items with a JS API or an audio ID and no fresh metadata are sent, at most 20
            // per pass; any extras wait for a later call. An exception in the FT pass stops the
            // legacy pass.
            val missing = items.filter {
                AudioQueue.isFTID(it.id) == isFT && (it.hasJsAPI || !it.audioId.isNullOrBlank()) && freshMetadata(it) == null
            }.take(20)
            if (missing.isNotEmpty()) lookup(missing, isFT)
        }
    }

    private fun lookupKey(item: Teaser, isFT: Boolean): String {
        // Keep FT and legacy rows with the same ID separate.
        val scope = if (isFT) "content" else item.type.toString()
        // An FT item gives content: plus its lowercased ID. A legacy item uses its type's string
        // form instead, which matches the type:id form used to key response records in lookup.
        return "$scope:${item.id.lowercase(Locale.ROOT)}"
    }

    private suspend fun lookup(items: List<Teaser>, isFT: Boolean) {
        val requests = items.distinctBy { lookupKey(it, isFT) }
        val body = JSONArray()
        for (item in requests) {
            body.put(JSONObject().put("type", if (isFT) "content" else item.type.toString()).put("id", item.id))
        }
        val path = if (isFT) "/api/audio-playlist/v2" else "/index.php/jsapi/get_audio_by_ids"

        // FT requests wrap the array in an items object, and each response is capped at 262144
        // bytes.
        val source = request("$host$path", if (isFT) JSONObject().put("items", body).toString() else body.toString(), 262144)

        // A v2 response must report version 2 and contain an items array; the legacy endpoint
        // answers with a bare array.
        val records = if (isFT) {
            val response = JSONObject(source)
            if (response.optInt("version") != 2) throw AudioLookupException()
            response.getJSONArray("items")
        } else JSONArray(source)

        val responsesByKey = mutableMapOf<String, JSONObject>()
        for (index in 0 until records.length()) {
            val record = records.getJSONObject(index)
            val type = record.optString("type")
            // IDs are lowercased to compare with lookupKey. A record missing type or id reads as
            // an empty string through optString.
            val id = record.optString("id").lowercase(Locale.ROOT)
            // The response must be a unique set of identities.
            if (responsesByKey.put("$type:$id", record) != null) throw AudioLookupException()
        }
        // Only v2 responses are checked for completeness.
        if (isFT && (responsesByKey.size != requests.size || requests.any { !responsesByKey.containsKey(lookupKey(it, isFT)) })) {
            throw AudioLookupException()
        }
        // Every item passed in, including duplicates and legacy items with no record, gets a
        // snapshot. A missing record stores all-null fields, which still counts as fresh for five
        // minutes. An empty optString result later fails safeRemoteUrl.
        for (item in items) {
            val record = responsesByKey[lookupKey(item, isFT)]
            val snapshot = AudioMetadataSnapshot(
                chinese = record?.optString("ai_audio_c"),
                english = record?.optString("ai_audio_e"),
                audioId = record?.optString("interactive_id")?.takeIf { it.matches(Regex("\\d{1,12}")) },
                fetchedAt = System.currentTimeMillis(),
            )
            metadata[AudioQueue.key(item)] = snapshot
            AudioMetadataCache.put(cacheKey(item), snapshot)
        }
        Log.d(AUDIO_LOG_TAG, "metadata version=${if (isFT) 2 else 1} requested=${items.size} returned=${records.length()}")
    }

    override suspend fun resolve(source: Teaser, language: Language): ResolvedArticleAudio? {
        // Accepts 1 to 12 digit IDs, ep_ followed by digits, or UUIDs; any other ID fails before
        // any request.
        Regex("(?:[0-9]{1,12}|ep_[0-9]+)").matches(source.id) || AudioQueue.isFTID(source.id) || throw AudioLookupException()
        val sourceStory = AudioArticleSeeds.get(source)
        val cachedMetadata = freshMetadata(source)
        // An unseeded FT item whose fresh metadata has no audio for this language
        // resolves to nothing, unless English can use the teaser's audio URL.
        if (sourceStory == null && AudioQueue.isFTID(source.id) && cachedMetadata != null &&
            AudioQueue.selected(cachedMetadata.chinese, cachedMetadata.english, language) == null &&
            (!AudioQueue.isEnglish(language) || AudioQueue.safeRemoteUrl(source.audioUrl) == null)) {
            return null
        }
        // Items without a JS API get no story. A story that cannot be decoded becomes
        // AudioLookupException.
        val story = when {
            !source.hasJsAPI -> null
            // Seeded stories skip the JS API request.
            sourceStory != null -> sourceStory
            else -> request("$host${source.jsApiPath}").let { json ->
                try { marshaller.decodeFromString(Story.serializer(), json) } catch (e: Exception) { throw AudioLookupException() }
            }
        }
        // A story that matches by ID but reports no privilege fails with a 403
        // AudioAccessException.
        story?.also {
            // The story must match the requested item by ID or FT ID.
            if (source.id != it.id && !source.id.equals(it.ftid, ignoreCase = true)) {
                throw AudioLookupException()
            }
        }?.hasPrivilege?.ifFalse { throw AudioAccessException(403) }
        story?.teaser = source
        // English audio requires at least the standard permission.
        val static = story?.permission ?: source.permission()
        // Keeps whichever of the two permissions has the larger id. For Chinese, only the story's
        // or teaser's own permission counts.
        val permission = listOfNotNull(static, Permission.STANDARD.takeIf { AudioQueue.isEnglish(language) }).maxBy { it.id }
        Access.of(permission, account, language).granted.ifFalse { throw AudioAccessException(403) }
        // FT IDs with fresh metadata take their audio from it; others from the story.
        val fetchedMetadata = if (AudioQueue.isFTID(source.id)) cachedMetadata else null
        var audio = if (fetchedMetadata != null) {
            AudioQueue.selected(fetchedMetadata.chinese, fetchedMetadata.english, language)
        } else {
            AudioQueue.selected(story?.aiAudios?.chinese, story?.aiAudios?.english, language)
        }
        // Fetch metadata unless the story already supplies audio and an interactive ID.
        val needsApiMetadata = audio == null || story?.aiAudios?.interactiveId.isNullOrBlank()
        // A lookup failure is ignored when audio is already known or the item has no JS API,
        // because the teaser URLs below can still supply audio. Coroutine cancellation is always
        // rethrown.
        if (freshMetadata(source) == null && needsApiMetadata) try {
            lookup(listOf(source), AudioQueue.isFTID(source.id))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (audio == null && source.hasJsAPI) {
                throw error
            }
        }
        // Metadata is re-read after the lookup and only fills audio that is still missing.
        val fresh = freshMetadata(source)
        audio = audio ?: AudioQueue.selected(fresh?.chinese, fresh?.english, language)
        // JS API articles without metadata fall back to the English audio URL.
        if (source.hasJsAPI && audio == null && freshMetadata(source) == null && AudioQueue.isEnglish(language)) {
            audio = AudioQueue.safeRemoteUrl(source.audioUrl)
        }
        // Items without a JS API fall back to radioUrl, then audioUrl. bilingualradioenglish items
        // take this fallback only for English and bilingualradiochinese items only for Chinese; a
        // bilingualradioenglish item asked for in CHINESE resolves to null.
        if (!source.hasJsAPI && audio == null && (source.subType != "bilingualradioenglish" || AudioQueue.isEnglish(language)) && (source.subType != "bilingualradiochinese" || !AudioQueue.isEnglish(language))) {
            audio = AudioQueue.safeRemoteUrl(source.radioUrl) ?: AudioQueue.safeRemoteUrl(source.audioUrl)
        }
        // With no usable URL from any source, this language has no audio.
        audio ?: return null
        // Prefer the story's interactive ID, then the metadata's, then the teaser's.
        val interactiveId = story?.aiAudios?.interactiveId?.takeIf { it.matches(Regex("\\d{1,12}")) }
            ?: fresh?.audioId ?: source.audioId?.takeIf { it.matches(Regex("\\d{1,12}")) }
        return ResolvedArticleAudio(source, language, audio, interactiveId, story, permission)
    }

    override suspend fun document(item: ResolvedArticleAudio, isLight: Boolean): Pair<String, String> {
        if (usesTranscriptPage(item)) {
            // Load the audio page for the item, keyed by its audio ID when present.
            val teaser = item.source.copy(
                id = item.audioId ?: item.source.id,
                type = ArticleType.Interactive,
                audioId = item.audioId,
                language = item.language,
            )
            // An item with no audio page URL cannot be shown.
            val url = UriUtils.teaserAudioPageUrl(teaser, account) ?: throw AudioLookupException()
            val html = request(url)
            // The fetched page is converted for the current app language with the Chinese
            // dictionary, then returned paired with its URL.
            val converted = ChineseContentConverter.convert(
                html,
                AppLanguageManager.current(context),
                ChineseDictionaryManager.getInstance(context),
            )
            return Pair(url, converted)
        }
        // Items that do not use the transcript page must carry a story to render.
        val document = item.story ?: throw AudioLookupException()
        val appLang = AppLanguageManager.current(context)
        // Read the template on the IO dispatcher and render it on the default one.
        val template = withContext(Dispatchers.IO) { FileStore(context).readStoryTemplate(appLang) }
        val html = withContext(Dispatchers.Default) {
            TemplateBuilder(template)
                .setLanguage(item.language)
                .setAppLanguage(appLang)
                .withStory(document)
                .withUserInfo(account)
                .withTheme(isLight)
                .render()
        }
        // The rendered page is paired with the article's URL on this repository's host.
        val url = "$host/${item.source.type}/${item.source.id}"
        val converted = ChineseContentConverter.convert(
            html,
            appLang,
            ChineseDictionaryManager.getInstance(context),
        )
        return Pair(url, converted)
    }

    private suspend fun request(
        url: String,
        body: String? = null,
        maximumBytes: Int = 4194304,
    ): String {
        // Only trusted origins receive the access token.
        HostConfig.trustedAuthOrigin(url) ?: throw AudioLookupException()
        // The token is read on every request, so a changed token applies to the next call.
        val authToken = accessToken()
        val startedAt = System.currentTimeMillis()
        val request = Request.Builder().url(url)
            .header("Accept", "application/json,text/html")
            .header("X-Client-Type", "android")
            .header("X-Client-Version", "6.8.94")
            .header("User-Agent", "FTChinese-Android/6.8.94")
        if (authToken.isNullOrBlank().not()) {
            request.header("Cookie", "accessToken=$authToken")
        }
        // A body makes this a JSON POST; without one it is a GET.
        if (body != null) request.post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        return suspendCancellableCoroutine { continuation ->
            val call = client.newCall(request.build())
            // Cancelling the coroutine cancels the HTTP call.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    // Log only the path and the error type.
                    Log.w(
                        AUDIO_LOG_TAG,
                        "http.failed path=${call.request().url.encodedPath} error=${error::class.java.simpleName}",
                    )
                    // The isActive check avoids resuming a continuation that was already
                    // cancelled.
                    if (continuation.isActive) continuation.resumeWithException(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    Log.d(
                        AUDIO_LOG_TAG,
                        "http.response path=${call.request().url.encodedPath} status=${response.code} durationMs=${System.currentTimeMillis() - startedAt}",
                    )
                    try {
                        val text = response.use {
                            when {
                                // 401, 403 and 451 become AudioAccessException. 404 and 410 mean a
                                // missing article only for GETs, so a failed POST lookup becomes
                                // AudioLookupException. Every other non-2xx status becomes
                                // AudioLookupException.
                                response.code in listOf(401, 403, 451) -> throw AudioAccessException(response.code)
                                body == null && response.code in listOf(404, 410) -> throw AudioMissingArticleException()
                                response.isSuccessful.not() -> throw AudioLookupException()
                            }
                            // Reject bodies larger than maximumBytes before reading them.
                            val source = response.body?.source() ?: throw AudioLookupException()
                            // Buffers one byte past the limit. With maximumBytes 262144 it
                            // requests 262145 bytes, and a buffer of that size means the body is
                            // too large; a shorter body stops at its end.
                            source.request(maximumBytes.toLong() + 1)
                            if (source.buffer.size > maximumBytes) throw AudioLookupException()
                            source.readUtf8()
                        }
                        // response.use has closed the body by this point, and the text resumes the
                        // suspended caller.
                        if (continuation.isActive) continuation.resume(text)
                    } catch (error: Exception) {
                        if (continuation.isActive) continuation.resumeWithException(error)
                    }
                }
            })
        }
    }

    // The block returns Nothing, so it must throw; this turns a false check into an exception.
    private fun Boolean.ifFalse(block: () -> Nothing) {
        if (!this) block()
    }

    companion object {
        /**
         * Five minutes, which is 300000 ms.
         */
        private const val METADATA_MAX_AGE_MS = 5 * 60 * 1000L
    }
}
