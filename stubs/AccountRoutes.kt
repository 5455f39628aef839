/*
 * Account and Stripe-wallet routes of the API stand-in (stubs/ApiStubServer.kt), registered when the
 * server is built. They change the accounts the server holds (name, email, mobile, address), keep
 * each account's password, mail a verification letter into an outbox, record each SMS code sent,
 * and refuse a deletion while the account's membership is active. Stripe itself can't be had: the
 * reader's customer, saved cards and subscription's default card are kept here in memory.
 */
package stubs

import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.reader.Account
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class AccountRoutes(
    private val server: ApiStubServer,
    private val accounts: MutableMap<String, JsonObject>,
) {
    class Letter(val to: String, val subject: String)

    private val passwords = ConcurrentHashMap<String, String>()
    private val addresses = ConcurrentHashMap<String, JsonObject>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val cards = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val customers = ConcurrentHashMap<String, JsonObject>()
    private val subs = ConcurrentHashMap<String, JsonObject>()
    val outbox: MutableList<Letter> = java.util.Collections.synchronizedList(mutableListOf())

    private val ok = ApiStubServer.Reply(200, JsonObject(emptyMap()))

    init {
        account("PATCH", "/name") { id, acc, body -> save(id, acc, "userName" to body.str("userName")) }
        account("PATCH", "/email") { id, acc, body ->
            val email = body.str("email") ?: return@account server.error(400, "Email required")
            if (accounts.any { (other, a) -> other != id && a.str("email") == email }) {
                return@account server.error(422, "Email already taken")
            }
            save(id, acc, "email" to email, "isVerified" to false).also { sendLetter(email) }
        }
        account("POST", "/email/request-verification") { _, acc, _ -> sendLetter(acc.str("email").orEmpty()); ok }
        account("POST", "/mobile/verification") { _, _, body ->
            val mobile = body.str("mobile") ?: return@account server.error(400, "Mobile required")
            smsCodes[mobile] = "%06d".format(Random.nextInt(1_000_000))
            ok
        }
        account("PATCH", "/mobile") { id, acc, body ->
            val mobile = body.str("mobile") ?: return@account server.error(400, "Mobile required")
            when {
                smsCodes[mobile] != body.str("code") -> server.error(422, "Invalid verification code")
                accounts.any { (other, a) -> other != id && a.str("mobile") == mobile } ->
                    server.error(422, "Mobile already taken")
                else -> save(id, acc, "mobile" to mobile).also { smsCodes.remove(mobile) }
            }
        }
        account("PATCH", "/password") { id, _, body ->
            if (passwords[id] != body.str("currentPassword")) {
                return@account server.error(403, "Current password incorrect")
            }
            passwords[id] = body.str("newPassword") ?: return@account server.error(400, "Password required")
            ok
        }
        account("GET", "/address") { id, _, _ -> ApiStubServer.Reply(200, addresses[id] ?: JsonObject(emptyMap())) }
        account("PATCH", "/address") { id, _, body ->
            addresses[id] = body
            ApiStubServer.Reply(200, body)
        }
        account("POST", "/delete") { id, acc, body ->
            val member = marshaller.decodeFromJsonElement(Account.serializer(), acc).membership
            when {
                body.str("email") != acc.str("email") || passwords[id] != body.str("password") ->
                    server.error(403, "Email or password incorrect")
                member.isActive || member.vip -> server.error(422, "A valid subscription exists")
                else -> {
                    accounts.remove(id)
                    ok
                }
            }
        }
        server.route("GET", "/api/account/wx") { call ->
            wxAccount(call)?.let { ApiStubServer.Reply(200, it) } ?: server.error(404, "Account not found")
        }
        server.route("POST", "/api/account/wx/refresh") { call ->
            if (wxAccount(call) != null) ok else server.error(404, "Account not found")
        }

        stripe("POST", "/customers") { id, _ ->
            ApiStubServer.Reply(200, customers.getOrPut(id) { buildJsonObject { put("id", "cus_$id") } })
        }
        stripe("GET", "/customers/payment-methods") { id, _ ->
            customers[id]?.let { ApiStubServer.Reply(200, JsonArray(cards[id].orEmpty())) }
                ?: server.error(404, "Customer not found")
        }
        stripe("GET", "/customers/default-payment-method") { id, _ ->
            card(id, customers[id]?.str("defaultPaymentMethod"))
        }
        stripe("GET", "/payment-methods") { id, call -> card(id, call.query["id"]) }
        stripe("POST", "/customers/default-payment-method") { id, call ->
            val pm = call.json().str("defaultPaymentMethod")
            val customer = customers[id] ?: return@stripe server.error(404, "Customer not found")
            if (cards[id].orEmpty().none { it.str("id") == pm }) {
                return@stripe server.error(404, "Payment method not found")
            }
            ApiStubServer.Reply(200, customer.with("defaultPaymentMethod" to pm).also { customers[id] = it })
        }
        // The subscription exists while the account's membership is paid by Stripe and active.
        stripe("POST", "/subs/default-payment-method") { id, call ->
            val pm = call.json().str("defaultPaymentMethod")
            val member = accounts[id]?.let { marshaller.decodeFromJsonElement(Account.serializer(), it).membership }
            if (member?.payMethod?.symbol != "stripe" || !member.isActive) {
                return@stripe server.error(404, "Subscription not found")
            }
            if (cards[id].orEmpty().none { it.str("id") == pm }) {
                return@stripe server.error(404, "Payment method not found")
            }
            val s = (subs[id] ?: buildJsonObject { put("id", "sub_$id") }).with("defaultPaymentMethod" to pm)
            subs[id] = s
            ApiStubServer.Reply(200, s)
        }
    }

    // Test-side calls.
    fun setPassword(userId: String, password: String) {
        passwords[userId] = password
    }

    fun smsCode(mobile: String): String? = smsCodes[mobile]

    // A card the reader saved on Stripe's own pages; it makes the reader a customer.
    fun addCard(userId: String, card: JsonObject) {
        customers.getOrPut(userId) { buildJsonObject { put("id", "cus_$userId") } }
        cards.getOrPut(userId) { mutableListOf() }.add(card)
    }

    fun defaultCard(userId: String): String? = customers[userId]?.str("defaultPaymentMethod")

    fun subsDefaultCard(userId: String): String? = subs[userId]?.str("defaultPaymentMethod")

    private fun account(
        method: String,
        path: String,
        handler: (String, JsonObject, JsonObject) -> ApiStubServer.Reply,
    ) = server.route(method, "/api/account$path") { call ->
        val id = call.userId
        val acc = id?.let { accounts[it] } ?: return@route server.error(404, "Account not found")
        handler(id, acc, call.json())
    }

    private fun stripe(method: String, path: String, handler: (String, ApiStubServer.Call) -> ApiStubServer.Reply) =
        server.route(method, "/api/stripe$path") { call ->
            call.userId?.let { handler(it, call) } ?: server.error(401, "Missing user id")
        }

    private fun card(userId: String, pmId: String?) =
        cards[userId].orEmpty().firstOrNull { it.str("id") == pmId }?.let { ApiStubServer.Reply(200, it) }
            ?: server.error(404, "Payment method not found")

    private fun wxAccount(call: ApiStubServer.Call): JsonObject? {
        val unionId = call.exchange.requestHeaders.getFirst("X-Union-Id") ?: return null
        return accounts.values.firstOrNull { it.str("unionId") == unionId }
    }

    private fun sendLetter(email: String) {
        outbox.add(Letter(email, "Verify your email"))
    }

    private fun save(id: String, acc: JsonObject, vararg fields: Pair<String, Any?>): ApiStubServer.Reply {
        val updated = acc.with(*fields)
        accounts[id] = updated
        return ApiStubServer.Reply(200, updated)
    }

    private fun ApiStubServer.Call.json(): JsonObject =
        body.takeIf { it.isNotBlank() }?.let { marshaller.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonObject.with(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(this + fields.map { (k, v) ->
        k to when (v) {
            is Boolean -> JsonPrimitive(v)
            is JsonElement -> v
            else -> JsonPrimitive(v?.toString())
        }
    })
}
