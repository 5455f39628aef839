/*
 * Stand-in routes of the app's API for an account's saved articles, registered into ApiStubServer.
 * It keeps each account's saved ids in memory, newest first, and pages them by offset and limit;
 * each item it sends carries the title and standfirst of the article held under its id (`addArticle`).
 */
package stubs

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.Json

internal fun ApiStubServer.savedContentRoutes() {
    // User id -> saved articles as {"id", "type"}.
    val saved = ConcurrentHashMap<String, MutableList<JsonObject>>()

    route("GET", "/api/saved-content") { call ->
        val userId = call.userId ?: return@route error(401, "Missing user id")
        val items = saved[userId]?.let { synchronized(it) { it.toList() } }.orEmpty()
        val offset = call.query["offset"]?.toIntOrNull() ?: 0
        val limit = call.query["limit"]?.toIntOrNull() ?: 1000
        val page = items.drop(offset).take(limit).map { item ->
            val story = articles[item.getValue("id").jsonPrimitive.content] ?: return@map item
            JsonObject(item + buildJsonObject {
                put("title", story["titleCN"]?.jsonPrimitive?.content.orEmpty())
                put("standfirst", story["standfirstCN"]?.jsonPrimitive?.content.orEmpty())
            })
        }
        ApiStubServer.Reply(200, buildJsonObject {
            put("stats", buildJsonObject {
                put("total", items.size)
                put("offset", offset)
                put("limit", limit)
                put("returned", page.size)
                put("missing", 0)
            })
            put("current", JsonArray(page))
        })
    }
    // A list of {"id", "type", "action": "save" | "unsave"}, applied in order.
    route("POST", "/api/saved-content") { call ->
        val userId = call.userId ?: return@route error(401, "Missing user id")
        val actions = Json.parseToJsonElement(call.body) as? JsonArray ?: return@route error(400, "Expected a list of actions")
        val list = saved.getOrPut(userId) { mutableListOf() }
        synchronized(list) {
            for (element in actions) {
                val action = element as? JsonObject ?: return@route error(400, "Bad action")
                val id = action["id"]?.jsonPrimitive?.content ?: return@route error(400, "Missing id")
                val type = action["type"]?.jsonPrimitive?.content ?: return@route error(400, "Missing type")
                val item = buildJsonObject { put("id", id); put("type", type) }
                list.remove(item)
                when (action["action"]?.jsonPrimitive?.content) {
                    "save" -> list.add(0, item)
                    "unsave" -> {}
                    else -> return@route error(400, "Unknown action")
                }
            }
        }
        ApiStubServer.Reply(200, buildJsonObject { put("total", list.size) })
    }
}
