/*
 * Stand-in for the settings calls of the app's HTTP API, registered into ApiStubServer: the
 * account preferences (`GET /api/preferences/schema`, `GET /api/preferences`, `PATCH
 * /api/preferences`) kept per user with a revision that each saved change moves on (a change made
 * against another revision answers 409), and the latest Android release
 * (`GET /api/apps/android/latest`, 404 until a test sets `latestRelease`).
 */
package stubs

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Keeps each user's preferences as an immutable Stored snapshot in a map, and a user with nothing
 * stored reads as revision 0 with an empty preference. A PATCH is checked for the user, the body's
 * userId and known fields. Then, holding the map's lock, it compares baseRevision as text with the
 * current revision. The changes are laid over the stored keys, and the next revision is saved and
 * returned.
 */
class SettingsRoutes(private val server: ApiStubServer) {
    private class Stored(val revision: Int, val preference: JsonObject)

    private val languages = listOf("zh-CN" to "简体中文", "zh-HK" to "繁體中文（香港）", "zh-TW" to "繁體中文（台灣）")
    private val limits = mapOf("My Interests" to 300, "My Custom Interests" to 5)
    private val preferences = ConcurrentHashMap<String, Stored>()

    @Volatile
    var latestRelease: JsonObject? = null

    init {
        server.route("GET", "/api/preferences/schema") {
            ApiStubServer.Reply(200, buildJsonObject {
                putJsonObject("schema") {
                    put("fields", buildJsonArray {
                        add(buildJsonObject {
                            put("key", "Language")
                            put("options", JsonArray(languages.map { (tag, name) ->
                                JsonArray(listOf(JsonPrimitive(tag), JsonPrimitive(name)))
                            }))
                        })
                        limits.keys.forEach { add(buildJsonObject { put("key", it) }) }
                    })
                    put("creationLimits", JsonObject(limits.mapValues { JsonPrimitive(it.value) }))
                }
            })
        }
        server.route("GET", "/api/preferences") { call ->
            val userId = call.userId ?: return@route server.error(401, "Missing user")
            reply(userId, stored(userId))
        }
        server.route("PATCH", "/api/preferences") { call ->
            val userId = call.userId ?: return@route server.error(401, "Missing user")
            val body = runCatching { Json.parseToJsonElement(call.body).jsonObject }.getOrNull()
            val changes = body?.get("changes") as? JsonObject
                ?: return@route server.error(400, "No changes")
            if (body["userId"]?.jsonPrimitive?.contentOrNull != userId) {
                return@route server.error(403, "The preferences belong to another user")
            }
            val unknown = changes.keys.filter { it != "Language" && it !in limits }
            if (unknown.isNotEmpty()) return@route server.error(400, "Unknown fields $unknown")
            synchronized(preferences) {
                val current = stored(userId)
                if (body["baseRevision"]?.jsonPrimitive?.contentOrNull != current.revision.toString()) {
                    return@route server.error(409, "The preferences were changed since revision ${body["baseRevision"]}")
                }
                val next = Stored(current.revision + 1, JsonObject(current.preference + changes))
                preferences[userId] = next
                reply(userId, next)
            }
        }
        server.route("GET", "/api/apps/android/latest") {
            latestRelease?.let { ApiStubServer.Reply(200, it) } ?: server.error(404, "No release")
        }
    }

    private fun stored(userId: String) = preferences[userId] ?: Stored(0, JsonObject(emptyMap()))

    private fun reply(userId: String, stored: Stored) = ApiStubServer.Reply(200, buildJsonObject {
        put("status", "OK")
        put("userId", userId)
        put("revision", stored.revision.toString())
        put("preference", stored.preference)
    })
}
