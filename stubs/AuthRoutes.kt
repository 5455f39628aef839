/*
 * Stand-in for the API's sign-in routes (/api/auth/...), registered into ApiStubServer (its `auth`).
 * It signs up accounts into the server's accounts, and checks their passwords (kept with the
 * account routes, stubs/AccountRoutes.kt). What a real server would send by SMS or email (sign-in
 * codes, password-reset codes) is kept here for a test to read, and `wxAuthorize` stands in for
 * the WeChat app: it issues the one-time OAuth code of a WeChat user. Each account signed in gets a
 * token, kept with the account and so sent with each answer of it, that the web pages and audio
 * routes tell a reader from a guest by (ApiStubServer.readerOf).
 */
package stubs

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AuthRoutes(
    private val stub: ApiStubServer,
    private val accounts: MutableMap<String, JsonObject>,
) {
    private val verifiedMobiles = ConcurrentHashMap.newKeySet<String>()
    private val wxUsers = ConcurrentHashMap<String, String>() // union id -> nickname
    private val wxCodes = ConcurrentHashMap<String, String>() // OAuth code -> union id
    private val resetTokens = ConcurrentHashMap<String, String>() // token -> account id

    /** The last SMS code sent to each mobile. */
    val smsCodes = ConcurrentHashMap<String, String>()

    /** The last password-reset code emailed to each address. */
    val resetLetters = ConcurrentHashMap<String, String>()

    /** What the WeChat app hands back when its user agrees to sign in: a one-time code. */
    fun wxAuthorize(unionId: String, nickname: String): String {
        wxUsers[unionId] = nickname
        return UUID.randomUUID().toString().also { wxCodes[it] = unionId }
    }

    private val done = ApiStubServer.Reply(204, JsonObject(emptyMap()))

    init {
        post("/email/login") { b -> checkPassword(b) ?: ok(idWhere("email", b.str("email"))!!) }
        post("/email/signup") { b -> signUp(b, null) }
        post("/mobile/verification") { b ->
            val mobile = b.str("mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) return@post stub.error(422, "Invalid mobile")
            smsCodes[mobile] = code()
            done
        }
        post("/mobile/verify") { b ->
            val mobile = b.str("mobile")
            if (smsCodes[mobile] == null || smsCodes[mobile] != b.str("code")) return@post stub.error(404, "Code not found")
            smsCodes.remove(mobile)
            verifiedMobiles.add(mobile)
            // The account signed in, which the app loads next, carries its token.
            val id = idWhere("mobile", mobile)?.also(::issueToken)
            ApiStubServer.Reply(200, buildJsonObject { put("id", id?.let(::JsonPrimitive) ?: JsonNull) })
        }
        post("/mobile/link") { b ->
            val mobile = b.str("mobile")
            checkPassword(b) ?: when {
                mobile !in verifiedMobiles -> stub.error(403, "Mobile not verified")
                idWhere("mobile", mobile) != null -> stub.error(422, "Mobile already linked")
                else -> update(idWhere("email", b.str("email"))!!) { put("mobile", mobile) }
            }
        }
        post("/mobile/signup") { b ->
            val mobile = b.str("mobile")
            when {
                mobile !in verifiedMobiles -> stub.error(403, "Mobile not verified")
                idWhere("mobile", mobile) != null -> stub.error(422, "Mobile already taken")
                else -> newAccount(buildJsonObject { put("mobile", mobile); put("loginMethod", "mobile") })
            }
        }
        post("/password-reset/letter") { b ->
            val email = b.str("email")
            if (idWhere("email", email) == null) return@post stub.error(404, "Email not found")
            resetLetters[email] = code()
            done
        }
        post("/password-reset/codes/verify") { b ->
            val email = b.str("email")
            if (resetLetters[email] == null || !resetLetters.remove(email, b.str("code"))) {
                return@post stub.error(404, "Code not found")
            }
            val token = UUID.randomUUID().toString()
            resetTokens[token] = idWhere("email", email)!!
            ApiStubServer.Reply(200, buildJsonObject { put("email", email); put("token", token) })
        }
        post("/password-reset") { b ->
            val id = resetTokens.remove(b.str("token")) ?: return@post stub.error(404, "Token not found")
            stub.account.setPassword(id, b.str("password"))
            done
        }
        // A WeChat user signing in for the first time gets an account of WeChat alone (no ftc id).
        post("/wx/login") { b ->
            val unionId = wxCodes.remove(b.str("code")) ?: return@post stub.error(404, "Invalid code")
            if (idWhere("unionId", unionId) == null) {
                accounts[wxKey(unionId)] = buildJsonObject {
                    put("id", "")
                    put("unionId", unionId)
                    put("loginMethod", "wechat")
                    put("wechat", buildJsonObject { put("nickname", wxUsers[unionId]) })
                }
            }
            issueToken(idWhere("unionId", unionId) ?: wxKey(unionId))
            ApiStubServer.Reply(200, buildJsonObject {
                put("sessionId", UUID.randomUUID().toString())
                put("unionId", unionId)
                put("createdAt", OffsetDateTime.now(ZoneOffset.UTC).toString())
            })
        }
        wxPost("/wx/signup") { unionId, b -> signUp(b, unionId) }
        wxPost("/wx/link") { unionId, b ->
            val id = b.str("ftcId")
            when {
                id.isEmpty() || accounts[id] == null -> stub.error(404, "Account not found")
                accounts[wxKey(unionId)] == null -> stub.error(422, "This WeChat account is already linked to an email")
                accounts.getValue(id)["unionId"].let { it != null && it != JsonNull } ->
                    stub.error(422, "This email is already linked to a WeChat account")
                else -> link(id, unionId)
            }
        }
    }

    private fun post(path: String, handler: ApiStubServer.Call.(JsonObject) -> ApiStubServer.Reply) =
        stub.route("POST", "/api/auth$path") { call -> call.handler(Json.parseToJsonElement(call.body).jsonObject) }

    // Routes of a WeChat user, named by the X-Union-Id header.
    private fun wxPost(path: String, handler: (String, JsonObject) -> ApiStubServer.Reply) = post(path) { b ->
        val unionId = exchange.requestHeaders.getFirst("X-Union-Id").orEmpty()
        if (wxUsers.containsKey(unionId)) handler(unionId, b) else stub.error(404, "WeChat user not found")
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    // The ftc id of the account whose field has this value.
    private fun idWhere(key: String, value: String): String? =
        accounts.entries.firstOrNull { (id, acc) -> id.isNotEmpty() && acc.str("id") == id && acc.str(key) == value }?.key

    private fun wxKey(unionId: String) = "wx:$unionId"

    private fun code() = "%06d".format(Random.nextInt(1_000_000))

    // Null when the email has an account and the password matches.
    private fun checkPassword(b: JsonObject): ApiStubServer.Reply? {
        val id = idWhere("email", b.str("email")) ?: return stub.error(404, "Email not found")
        return if (stub.account.password(id) == b.str("password")) null else stub.error(403, "Incorrect password")
    }

    private fun signUp(b: JsonObject, unionId: String?): ApiStubServer.Reply {
        val email = b.str("email")
        return when {
            !email.contains('@') || b.str("password").isBlank() -> stub.error(400, "Invalid email or password")
            idWhere("email", email) != null -> stub.error(422, "Email already taken")
            else -> {
                val reply = newAccount(buildJsonObject { put("email", email); put("loginMethod", "email") })
                val id = reply.json.jsonObject.str("id")
                stub.account.setPassword(id, b.str("password"))
                unionId?.let { link(id, it) } ?: reply
            }
        }
    }

    private fun newAccount(fields: JsonObject): ApiStubServer.Reply {
        val id = UUID.randomUUID().toString()
        accounts[id] = JsonObject(fields + ("id" to JsonPrimitive(id)))
        return ok(id)
    }

    private fun link(id: String, unionId: String): ApiStubServer.Reply {
        accounts.remove(wxKey(unionId))
        return update(id) {
            put("unionId", unionId)
            put("wechat", buildJsonObject { put("nickname", wxUsers[unionId]) })
        }
    }

    private fun update(id: String, fields: JsonObjectBuilder.() -> Unit): ApiStubServer.Reply {
        accounts[id] = JsonObject(accounts.getValue(id) + buildJsonObject(fields))
        return ok(id)
    }

    // A sign-in answer: the account with its token.
    private fun ok(id: String) = ApiStubServer.Reply(200, issueToken(id))

    // Each account signed in gets a token for the web pages, once; kept with the account.
    private fun issueToken(key: String): JsonObject = accounts.computeIfPresent(key) { _, account ->
        if ((account[TOKEN] as? JsonPrimitive)?.contentOrNull != null) account else JsonObject(account + (TOKEN to JsonPrimitive(UUID.randomUUID().toString())))
    }!!

    companion object {
        const val TOKEN = "webAccessToken"
    }
}
