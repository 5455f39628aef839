/*
 * Stand-in for the API's sign-in routes (/api/auth/...), registered into ApiStubServer (its `auth`).
 * It keeps the accounts it creates with their passwords, and checks them. What a real server would
 * send by SMS or email (sign-in codes, password-reset codes) is kept here for a test to read, and
 * `wxAuthorize` stands in for the WeChat app: it issues the one-time OAuth code of a WeChat user.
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

class AuthRoutes(private val stub: ApiStubServer) {
    private val passwords = ConcurrentHashMap<String, String>() // email -> password
    private val emailIds = ConcurrentHashMap<String, String>() // email -> account id
    private val mobileIds = ConcurrentHashMap<String, String>() // mobile -> account id
    private val verifiedMobiles = ConcurrentHashMap.newKeySet<String>()
    private val wxUsers = ConcurrentHashMap<String, String>() // union id -> nickname
    private val wxIds = ConcurrentHashMap<String, String>() // union id -> linked account id
    private val wxCodes = ConcurrentHashMap<String, String>() // OAuth code -> union id
    private val resetTokens = ConcurrentHashMap<String, String>() // token -> email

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
        post("/email/login") { b -> checkPassword(b) ?: ok(emailIds.getValue(b.str("email"))) }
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
            ApiStubServer.Reply(200, buildJsonObject { put("id", mobileIds[mobile]?.let(::JsonPrimitive) ?: JsonNull) })
        }
        post("/mobile/link") { b ->
            val mobile = b.str("mobile")
            checkPassword(b) ?: when {
                mobile !in verifiedMobiles -> stub.error(403, "Mobile not verified")
                mobileIds.containsKey(mobile) -> stub.error(422, "Mobile already linked")
                else -> emailIds.getValue(b.str("email")).let { id ->
                    mobileIds[mobile] = id
                    update(id) { put("mobile", mobile) }
                }
            }
        }
        post("/mobile/signup") { b ->
            val mobile = b.str("mobile")
            when {
                mobile !in verifiedMobiles -> stub.error(403, "Mobile not verified")
                mobileIds.containsKey(mobile) -> stub.error(422, "Mobile already taken")
                else -> newAccount(buildJsonObject { put("mobile", mobile); put("loginMethod", "mobile") }).also { mobileIds[mobile] = it.id() }
            }
        }
        post("/password-reset/letter") { b ->
            val email = b.str("email")
            if (!emailIds.containsKey(email)) return@post stub.error(404, "Email not found")
            resetLetters[email] = code()
            done
        }
        post("/password-reset/codes/verify") { b ->
            val email = b.str("email")
            if (resetLetters[email] == null || resetLetters.remove(email, b.str("code")).not()) {
                return@post stub.error(404, "Code not found")
            }
            val token = UUID.randomUUID().toString()
            resetTokens[token] = email
            ApiStubServer.Reply(200, buildJsonObject { put("email", email); put("token", token) })
        }
        post("/password-reset") { b ->
            val email = resetTokens.remove(b.str("token")) ?: return@post stub.error(404, "Token not found")
            passwords[email] = b.str("password")
            done
        }
        post("/wx/login") { b ->
            val unionId = wxCodes.remove(b.str("code")) ?: return@post stub.error(404, "Invalid code")
            ApiStubServer.Reply(200, buildJsonObject {
                put("sessionId", UUID.randomUUID().toString())
                put("unionId", unionId)
                put("createdAt", OffsetDateTime.now(ZoneOffset.UTC).toString())
            })
        }
        stub.route("GET", "/api/auth/wx/account") { call ->
            val unionId = call.exchange.requestHeaders.getFirst("X-Union-Id").orEmpty()
            val nickname = wxUsers[unionId] ?: return@route stub.error(404, "WeChat user not found")
            wxIds[unionId]?.let(::ok) ?: ApiStubServer.Reply(200, buildJsonObject {
                put("id", "")
                put("unionId", unionId)
                put("loginMethod", "wechat")
                put("wechat", buildJsonObject { put("nickname", nickname) })
            })
        }
        wxPost("/wx/signup") { unionId, b -> signUp(b, unionId) }
        wxPost("/wx/link") { unionId, b ->
            val id = b.str("ftcId")
            when {
                stub.account(id) == null -> stub.error(404, "Account not found")
                wxIds.containsKey(unionId) -> stub.error(422, "This WeChat account is already linked to an email")
                stub.account(id)?.get("unionId").let { it != null && it != JsonNull } -> stub.error(422, "This email is already linked to a WeChat account")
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

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull.orEmpty()

    private fun ApiStubServer.Reply.id() = json.jsonObject.getValue("id").jsonPrimitive.content

    private fun code() = "%06d".format(Random.nextInt(1_000_000))

    // Null when the email exists and the password matches.
    private fun checkPassword(b: JsonObject): ApiStubServer.Reply? = when (passwords[b.str("email")]) {
        null -> stub.error(404, "Email not found")
        b.str("password") -> null
        else -> stub.error(403, "Incorrect password")
    }

    private fun signUp(b: JsonObject, unionId: String?): ApiStubServer.Reply {
        val email = b.str("email")
        return when {
            !email.contains('@') || b.str("password").isBlank() -> stub.error(400, "Invalid email or password")
            emailIds.containsKey(email) -> stub.error(422, "Email already taken")
            else -> {
                val reply = newAccount(buildJsonObject { put("email", email); put("loginMethod", "email") })
                emailIds[email] = reply.id()
                passwords[email] = b.str("password")
                unionId?.let { link(reply.id(), it) } ?: reply
            }
        }
    }

    private fun newAccount(fields: JsonObject): ApiStubServer.Reply {
        val id = UUID.randomUUID().toString()
        stub.putAccount(id, JsonObject(fields + ("id" to JsonPrimitive(id))))
        return ok(id)
    }

    private fun link(id: String, unionId: String): ApiStubServer.Reply {
        wxIds[unionId] = id
        return update(id) {
            put("unionId", unionId)
            put("wechat", buildJsonObject { put("nickname", wxUsers[unionId]) })
        }
    }

    private fun update(id: String, fields: JsonObjectBuilder.() -> Unit): ApiStubServer.Reply {
        stub.putAccount(id, JsonObject(stub.account(id).orEmpty() + buildJsonObject(fields)))
        return ok(id)
    }

    private fun ok(id: String) = ApiStubServer.Reply(200, stub.account(id) ?: JsonNull)
}
