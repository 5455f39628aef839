/*
 * Stand-in for the API's search: `GET /api/search?q=` answers the articles the stub holds whose
 * Chinese or English title contains the keyword (case ignored), as teasers. Tests add articles
 * with `addArticle(json)` (a story: id, titleCN, titleEN).
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal fun ApiStubServer.addSearch() {
    route("GET", "/api/search") { call ->
        val keyword = call.query["q"]?.takeIf { it.isNotBlank() } ?: return@route error(400, "Missing keyword")
        val found = articles.values.filter { story ->
            listOf("titleCN", "titleEN").any {
                story[it]?.jsonPrimitive?.content.orEmpty().contains(keyword, ignoreCase = true)
            }
        }
        ApiStubServer.Reply(200, JsonArray(found.map { story ->
            buildJsonObject {
                put("id", story["id"]?.jsonPrimitive?.content)
                put("type", "story")
                put("title", (story["titleCN"] ?: story["titleEN"])?.jsonPrimitive?.content)
            }
        }))
    }
}
