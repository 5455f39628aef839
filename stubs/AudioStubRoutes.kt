/*
 * Stand-in for the web host's article-audio calls, registered into ApiStubServer: metadata
 * lookups (POST /api/audio-playlist/v2 for FT ids, POST /index.php/jsapi/get_audio_by_ids for the
 * others), story JSON at a teaser's jsApiPath, and short WAV files made here at run time. The app
 * calls these with the reader's cookie, not the API key, so they are open routes; each keeps who
 * asked (`askedBy`).
 */
package stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AudioStubRoutes(private val stub: ApiStubServer) {
    // Audio metadata by "type:id", the id lowercased as the app compares it.
    private val records = ConcurrentHashMap<String, JsonObject>()

    /** Who each call came from: the account its token names (ApiStubServer.readerOf), null for a guest. */
    val askedBy: MutableList<String?> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        // Answers every identity asked for, with no audio fields when none is held.
        stub.route("POST", "/api/audio-playlist/v2", open = true) { call ->
            askedBy += stub.readerOf(call)
            val asked = Json.parseToJsonElement(call.body).jsonObject["items"]?.jsonArray
                ?: return@route stub.error(400, "Missing items")
            ApiStubServer.Reply(200, buildJsonObject {
                put("version", 2)
                put("items", JsonArray(asked.map { identity(it).let { (type, id) -> records["$type:$id"] ?: record(type, id) } }))
            })
        }
        // Answers only the identities it holds.
        stub.route("POST", "/index.php/jsapi/get_audio_by_ids", open = true) { call ->
            askedBy += stub.readerOf(call)
            val asked = Json.parseToJsonElement(call.body).jsonArray
            ApiStubServer.Reply(200, JsonArray(asked.mapNotNull { identity(it).let { (type, id) -> records["$type:$id"] } }))
        }
    }

    fun putAudio(type: String, id: String, chinese: String? = null, english: String? = null, interactiveId: String? = null) {
        records["$type:${id.lowercase()}"] = record(type, id, chinese, english, interactiveId)
    }

    /** Serves [story] at [path], a teaser's jsApiPath. */
    fun putStory(path: String, story: JsonObject) {
        stub.route("GET", path, open = true) { call ->
            askedBy += stub.readerOf(call)
            ApiStubServer.Reply(200, story)
        }
    }

    /** Serves a WAV of a [millis] long tone at /audio/[name].wav and returns its URL. */
    fun putWav(name: String, millis: Int = 1_000): String {
        val bytes = wav(millis)
        stub.route("GET", "/audio/$name.wav", open = true) { ApiStubServer.Reply(200, bytes, "audio/wav") }
        return "${stub.url}/audio/$name.wav"
    }

    private fun identity(item: JsonElement): Pair<String, String> {
        val fields = item.jsonObject
        return fields["type"]!!.jsonPrimitive.content to fields["id"]!!.jsonPrimitive.content.lowercase()
    }

    private fun record(type: String, id: String, chinese: String? = null, english: String? = null, interactiveId: String? = null) =
        buildJsonObject {
            put("type", type)
            put("id", id)
            chinese?.let { put("ai_audio_c", it) }
            english?.let { put("ai_audio_e", it) }
            interactiveId?.let { put("interactive_id", it) }
        }

    // 16-bit mono PCM at 8 kHz: a 440 Hz tone.
    private fun wav(millis: Int): ByteArray {
        val rate = 8_000
        val samples = rate * millis / 1_000
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (n in 0 until samples) data.putShort((8_000 * sin(2 * Math.PI * 440 * n / rate)).toInt().toShort())
        return ByteArrayOutputStream().apply { write(header.array()); write(data.array()) }.toByteArray()
    }
}
