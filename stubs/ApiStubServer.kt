/*
 * Stand-in for the app's own HTTP API, which can't be reached here: a small in-memory server on the
 * JDK's com.sun.net.httpserver. Tests start it in-process on a free port of 127.0.0.1 and point the
 * app at it with `HostConfig.server = stub.url`; `main` starts it alone. It keeps what is written
 * and answers from what it holds. Every route needs the app's API key (401 without it); unknown
 * paths get 404. Errors carry {"message": ...}. Add a route with `route(method, path) { call -> }`.
 */
package stubs

import com.ft.ftchinese.repository.ApiConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ApiStubServer(
    port: Int = 0,
    private val pageSize: Int = 20,
    private val apiKey: String = ApiConfig.ofAuth.accessToken,
) : AutoCloseable {
    /** One request as a handler sees it. */
    class Call(val exchange: HttpExchange) {
        val userId: String? = exchange.requestHeaders.getFirst("X-User-Id")
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
            .filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body: String by lazy { exchange.requestBody.bufferedReader().readText() }
    }

    /** A reply body: JSON, or raw bytes of another content type. */
    class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8") {
        constructor(status: Int, json: JsonElement) : this(status, json.toString().toByteArray())

        val json: JsonElement
            get() = Json.parseToJsonElement(body.decodeToString())
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    // Routes of the web host that the app calls without the API key.
    private val openRoutes = ConcurrentHashMap.newKeySet<String>()
    // Web pages (stubs/WebPages.kt): HTML, GET, no API key.
    private val pages = ConcurrentHashMap<String, (Call) -> String>()

    // In-memory stores, keyed by user id.
    private val accounts = ConcurrentHashMap<String, JsonObject>()
    private val loginActivity = ConcurrentHashMap<String, MutableList<JsonObject>>()
    // Articles, keyed by id (stubs/Search.kt searches them).
    internal val articles = ConcurrentHashMap<String, JsonObject>()

    // Account and Stripe-wallet routes (stubs/AccountRoutes.kt), with their test-side calls.
    val account = AccountRoutes(this, accounts)

    // The settings area's routes (stubs/SettingsRoutes.kt).
    val settings = SettingsRoutes(this)

    // Paywall catalog, orders and Stripe subscriptions (stubs/SubsRoutes.kt), paid only when a test says so.
    val subs = SubsRoutes(this, accounts)

    // Launch and main-screen routes (stubs/LaunchRoutes.kt): launch ads, channel pages, read time.
    val launch = LaunchRoutes(this)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("GET", "/api/account") { call ->
            accounts[call.userId]?.let { Reply(200, it) } ?: error(404, "Account not found")
        }
        // Newest first; the cursor is the offset of the next page.
        route("GET", "/api/account/login-activity") { call ->
            val items = loginActivity[call.userId].orEmpty()
            val from = call.query["cursor"]?.let { it.toIntOrNull() ?: return@route error(400, "Bad cursor") } ?: 0
            val page = items.drop(from).take(pageSize)
            val next = from + page.size
            Reply(200, buildJsonObject {
                put("items", JsonArray(page))
                put("nextCursor", if (next < items.size) JsonPrimitive(next.toString()) else JsonNull)
            })
        }
        savedContentRoutes()
        addWebPages()
        addSearch()
        server.createContext("/") { exchange ->
            exchange.use {
                val page = pages[it.requestURI.path]?.takeIf { _ -> it.requestMethod == "GET" }
                if (page != null) respondHtml(it, page(Call(it))) else respond(it, handle(Call(it)))
            }
        }
    }

    /** The sign-in routes, with the codes they sent. */
    val auth = AuthRoutes(this, accounts)

    // Returns the handler it replaces, if any.
    fun route(method: String, path: String, open: Boolean = false, handler: (Call) -> Reply): ((Call) -> Reply)? {
        if (open) openRoutes += "$method $path"
        return routes.put("$method $path", handler)
    }

    fun page(path: String, handler: (Call) -> String) {
        pages[path] = handler
    }

    /** The account whose issued token the request's accessToken cookie carries; null for a guest. */
    fun readerOf(call: Call): String? {
        val token = call.exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(';') }
            .map { it.trim() }
            .firstOrNull { it.startsWith("accessToken=") }
            ?.substringAfter('=')
            ?.takeIf { it.isNotEmpty() } ?: return null
        return accounts.entries.firstOrNull { it.value[AuthRoutes.TOKEN]?.jsonPrimitive?.content == token }?.key
    }

    fun error(status: Int, message: String) = Reply(status, buildJsonObject { put("message", message) })

    fun start() = apply { server.start() }

    override fun close() = server.stop(0)

    // Test-side calls.
    fun putAccount(id: String, json: JsonObject) {
        accounts[id] = json
    }

    fun addLoginActivity(userId: String, item: JsonObject) {
        loginActivity.getOrPut(userId) { mutableListOf() }.add(0, item)
    }

    fun addArticle(story: JsonObject) {
        articles[story.getValue("id").jsonPrimitive.content] = story
    }

    private fun handle(call: Call): Reply {
        val exchange = call.exchange
        val key = "${exchange.requestMethod} ${exchange.requestURI.path}"
        if (key !in openRoutes && exchange.requestHeaders.getFirst("Authorization") != "Bearer $apiKey") {
            return error(401, "Invalid or missing API key")
        }
        val handler = routes[key]
            ?: return error(404, "No route for ${exchange.requestMethod} ${exchange.requestURI.path}")
        return handler(call)
    }

    private fun respondHtml(exchange: HttpExchange, html: String) {
        val bytes = html.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun respond(exchange: HttpExchange, reply: Reply) {
        // 204 No Content goes without a body.
        val bytes = if (reply.status == 204) ByteArray(0) else reply.body
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val stub = ApiStubServer(port = args.firstOrNull()?.toInt() ?: 8080).start()
    println("API stub listening on ${stub.url}")
}
