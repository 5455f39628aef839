/*
 * Stand-in routes of the app's API for launch and the main screen, registered by ApiStubServer
 * (`stub.launch`):
 * the launch-ad schedule, channel pages (the teasers a channel holds) and read-duration reports.
 * It keeps what is added or posted and answers from it.
 */
package stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class LaunchRoutes(stub: ApiStubServer) {
    private val ads = CopyOnWriteArrayList<JsonObject>()
    private val channels = ConcurrentHashMap<String, MutableList<JsonObject>>()

    // Read-duration reports, in the order they came.
    val readDurations = CopyOnWriteArrayList<JsonObject>()

    init {
        stub.route("GET", "/api/splash/schedule") {
            ApiStubServer.Reply(200, buildJsonObject {
                put("meta", buildJsonObject { put("title", "Launch ads") })
                put("sections", JsonArray(ads))
            })
        }
        // A channel nothing was added to is an empty page.
        stub.route("GET", "/api/channel") { call ->
            val name = call.query["name"] ?: return@route stub.error(400, "Missing channel name")
            ApiStubServer.Reply(200, buildJsonObject {
                put("teasers", JsonArray(channels[name].orEmpty()))
            })
        }
        stub.route("POST", "/api/stats/read-duration") { call ->
            val report = try {
                Json.parseToJsonElement(call.body).jsonObject
            } catch (e: Exception) {
                return@route stub.error(400, "Body is not a JSON object")
            }
            val start = report["startUnix"]?.jsonPrimitive?.longOrNull
            val end = report["endUnix"]?.jsonPrimitive?.longOrNull
            if (call.userId == null || start == null || end == null || end < start) {
                return@route stub.error(422, "Needs a user and a start before the end")
            }
            readDurations.add(report)
            ApiStubServer.Reply(201, report)
        }
    }

    // A ScreenAd of the schedule.
    fun addAd(ad: JsonObject) {
        ads.add(ad)
    }

    // A Teaser listed on the channel.
    fun addTeaser(channel: String, teaser: JsonObject) {
        channels.getOrPut(channel) { CopyOnWriteArrayList() }.add(teaser)
    }
}
