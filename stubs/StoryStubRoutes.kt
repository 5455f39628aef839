/*
 * Stand-in for the API's story JSON, registered into ApiStubServer: a story put here is served at
 * its teaser's jsApiPath (GET /api/{type}/{id}) in the shape the app's Story reads.
 */
package stubs

import kotlinx.serialization.json.JsonObject

class StoryStubRoutes(private val stub: ApiStubServer) {
    /** Serves [story] at [path], a teaser's jsApiPath. */
    fun putStory(path: String, story: JsonObject) {
        stub.route("GET", path) { ApiStubServer.Reply(200, story) }
    }
}
