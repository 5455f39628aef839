/*
 * Stores article audio for offline use, one directory per account under the app's files directory,
 * and keeps playback positions and player settings in shared preferences. Each stored item is an
 * audio file, an optional HTML document and a JSON metadata record, all named by hashes of the URL
 * or of the key plus language. download, saveDocument, saveItem and clear share one mutex so they
 * never overlap, while the read methods take no lock. saveDocument and saveItem do nothing until
 * download has stored the audio, because both first check audioFile.
 */
package com.ft.ftchinese.audio

import android.content.Context
import androidx.core.content.edit
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.reader.Permission
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class AudioLocalStore(
    context: Context,
    accountId: String,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(15, TimeUnit.MINUTES)
        .build(),
) {
    /**
     * A blank account id becomes "guest", so every signed-out session shares one directory.
     */
    private val root = File(context.filesDir, "article_audio/${AudioQueue.hash(accountId.ifBlank { "guest" })}")
    private val preferences = context.getSharedPreferences("article_audio_settings", Context.MODE_PRIVATE)
    private val mutex = Mutex()
    private val ownerHash = AudioQueue.hash(accountId.ifBlank { "guest" })

    var speed: Float
        get() = preferences.getFloat("speed", 1f).coerceIn(0.5f, 2f)
        set(value) = preferences.edit { putFloat("speed", value.coerceIn(0.5f, 2f)) }

    var cellularAutoNext: Boolean
        get() = preferences.getBoolean("cellular_auto_next", false)
        set(value) = preferences.edit { putBoolean("cellular_auto_next", value) }

    fun audioFile(url: String): File? {
        val file = File(root, "${AudioQueue.hash(url)}.audio")
        // A zero-length file counts as not downloaded.
        return file.takeIf { it.isFile && it.length() > 0 }
    }

    fun position(url: String): Long {
        return preferences.getLong("position_" + ownerHash + "_" + AudioQueue.hash(url), 0L)
            .coerceAtLeast(0L)
    }

    fun savePosition(url: String, position: Long) {
        val prefix = "position_" + ownerHash + "_"
        preferences.edit {
            // Keep the number of stored playback positions bounded.
            val keys = preferences.all.keys.filter { it.startsWith("position_") }
            // The count covers position keys of every account, not only this owner. Keys are
            // dropped in map iteration order, not by age: with 130 keys, 3 are removed, leaving
            // 127 plus the new one.
            if (keys.size >= 128) keys.take(keys.size - 127).forEach(::remove)
            putLong(prefix + AudioQueue.hash(url), position.coerceAtLeast(0L))
        }
    }

    suspend fun saveDocument(url: String, html: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            // The document is stored only next to audio that is already on disk.
            if (audioFile(url) != null) File(root, "${AudioQueue.hash(url)}.html").writeText(html)
        }
    }

    fun savedDocument(url: String): String? =
        runCatching { File(root, "${AudioQueue.hash(url)}.html").takeIf(File::isFile)?.readText() }.getOrNull()

    suspend fun download(url: String, document: String?, progress: (Int) -> Unit) =
        mutex.withLock {
        withContext(Dispatchers.IO) {
            // An unacceptable URL throws IllegalArgumentException before anything touches the
            // disk.
            require(AudioQueue.safeRemoteUrl(url) != null)
            root.mkdirs()
            val file = File(root, "${AudioQueue.hash(url)}.audio")
            // Bytes go to a .part file that is renamed only when complete, so audioFile never sees
            // a half-written file.
            val partial = File(root, "${file.name}.part")
            val call = client.newCall(Request.Builder().url(url).build())
            coroutineScope {
                // The blocking execute runs in a child coroutine so the finally block below can
                // cancel the HTTP call and stop it.
                val transfer = async(Dispatchers.IO) {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Audio download failed (${response.code})")
                    val body = response.body ?: throw IOException("Empty audio download")
                    val type = body.contentType()?.toString().orEmpty()
                    // A response with no content type is accepted.
                    if (type.isNotEmpty() && !type.startsWith("audio/") &&
                        !type.startsWith("video/mp4") &&
                        !type.startsWith("application/octet-stream") &&
                        !type.startsWith("application/ogg")
                    ) throw IOException("Invalid audio download")
                    val total = body.contentLength()
                    // contentLength is -1 when unknown, so this only rejects declared sizes; the
                    // loop enforces the limit on actual bytes.
                    if (total > MAX_BYTES) throw IOException("Audio download is too large")
                    var copied = 0L
                    body.byteStream().use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(32_768)
                            while (true) {
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                copied += read
                                if (copied > MAX_BYTES) throw IOException("Audio download is too large")
                                output.write(buffer, 0, read)
                                if (total > 0) {
                                    // For example, 150 of 200 bytes reports 75. The value is held
                                    // at 99 until the file is stored and 100 is sent.
                                    progress(((copied * 100) / total).toInt().coerceIn(0, 99))
                                }
                            }
                        }
                    }
                    // With an unknown length, only an empty body fails here; with a known length,
                    // the byte count must match it exactly.
                    if (copied == 0L || (total >= 0 && copied != total)) {
                        throw IOException("Incomplete audio download")
                    }
                    ensureActive()
                    if (!partial.renameTo(file)) throw IOException("Unable to store audio download")
                    // A null document leaves any earlier saved HTML in place.
                    document?.let { File(root, "${AudioQueue.hash(url)}.html").writeText(it) }
                    progress(100)
                }
                }
                try {
                    transfer.await()
                } finally {
                    // Stop the transfer and drop any partial file, whether it succeeded or failed.
                    call.cancel()
                    // Waiting outside cancellation ensures the transfer has stopped writing before
                    // the partial file is deleted. After a successful rename, no partial file
                    // remains.
                    withContext(NonCancellable) { transfer.join() }
                    partial.delete()
                }
            }
        }
    }

    suspend fun saveItem(item: ResolvedArticleAudio) = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (audioFile(item.url) == null) return@withContext
            val metadata = JSONObject()
                .put("key", item.key)
                .put("language", item.language.name)
                .put("url", item.url)
                .put("permission", item.permission.name)
                .put("audioId", item.audioId)
            // Metadata is keyed by teaser key and language, so savedItem can find it without
            // knowing the URL.
            val file = File(root, "${AudioQueue.hash(item.key + item.language.name)}.json")
            val temporary = File(root, "${file.name}.part")
            try {
                temporary.writeText(metadata.toString())
                if (!temporary.renameTo(file)) {
                    throw IOException("Unable to store offline audio metadata")
                }
            } finally {
                temporary.delete()
            }
        }
    }

    fun savedItem(source: Teaser, language: Language): ResolvedArticleAudio? =
        runCatching {
            // The return inside this inline lambda leaves savedItem directly with null.
            val json = JSONObject(File(root, "${AudioQueue.hash(AudioQueue.key(source) + language.name)}.json").readText())
            val url = AudioQueue.safeRemoteUrl(json.getString("url")) ?: return null
            if (json.getString("key") != AudioQueue.key(source) ||
                json.getString("language") != language.name ||
                audioFile(url) == null) return null
            val stored = Permission.valueOf(json.getString("permission"))
            // English audio needs at least STANDARD. The result takes the highest by id of the
            // stored permission, the teaser's permission and this requirement.
            val required = if (AudioQueue.isEnglish(language)) Permission.STANDARD else Permission.FREE
            ResolvedArticleAudio(
                source,
                language,
                url,
                json.optString("audioId").takeIf { Regex("\\d{1,12}").matches(it) },
                null,
                maxOf(stored, source.permission(), required, compareBy(Permission::id)),
            )
        }.getOrNull()

    suspend fun sizeBytes(): Long = withContext(Dispatchers.IO) {
        // Takes no lock, so a .part file from a running download may be counted.
        root.listFiles().orEmpty().filter(File::isFile).sumOf(File::length)
    }

    suspend fun clear() = mutex.withLock {
        withContext(Dispatchers.IO) {
            root.listFiles().orEmpty().forEach {
                // Stops at the first file that cannot be deleted, leaving later files in place.
                if (!it.delete()) throw IOException("Unable to clear audio download")
            }
        }
    }

    companion object {
        /**
         * 300 MiB, which is 314,572,800 bytes.
         */
        private const val MAX_BYTES = 300L * 1024 * 1024
    }
}
