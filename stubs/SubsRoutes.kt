/*
 * Stand-in for the subscription routes of the app's HTTP API, registered into ApiStubServer (its
 * `subs`): the paywall catalog (`GET /api/paywall/catalog`), orders paid by Alipay or WeChat Pay
 * (`POST /api/orders`, `GET /api/orders/payment?id=`, `POST /api/orders/confirm?id=`), Stripe
 * subscriptions (`POST /api/stripe/subs`, `/subs/refresh`, `/subs/cancel`, `/subs/reactivate`) and
 * the buyer-info page template (`GET /buyer-info/template.html`). Billing can't be had: an order or
 * a subscription stays unpaid until a test calls `markOrderPaid` or `markSubsPaid`. A confirmed
 * order, or a subscription refreshed once paid, extends the account's membership.
 */
package stubs

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.ftcsubs.Invoice
import com.ft.ftchinese.model.ftcsubs.Invoices
import com.ft.ftchinese.model.ftcsubs.Order
import com.ft.ftchinese.model.ftcsubs.Price
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.model.stripesubs.StripeSubs
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogOption
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogPlan
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalogProduct
import com.ft.ftchinese.ui.subs.catalog.CatalogDisplayKind
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.threeten.bp.LocalDate

/**
 * Holds orders and Stripe subscriptions in memory. Memberships are read from and written to the
 * shared accounts map: each account is decoded as Account, and only its membership key is
 * replaced. Order routes go through reader, which finds the account by X-User-Id or by a matching
 * unionId. Stripe routes go through stripe, which accepts X-User-Id alone, and an unknown account
 * answers 404. An order is created, polled for payment, then confirmed; confirm answers 422 before
 * markOrderPaid and again once confirmedAt is set. A subscription starts incomplete, and a refresh
 * after markSubsPaid sets it active. That refresh extends the membership from its expiry when the
 * same tier is still active, otherwise from today. Cancel and reactivate need an active
 * subscription and set cancelAtPeriodEnd and autoRenew together.
 */
class SubsRoutes(
    private val server: ApiStubServer,
    private val accounts: MutableMap<String, JsonObject>,
) {
    private class Held(val userId: String, val order: Order, val price: Price, var paid: Boolean = false)
    private class HeldSubs(var subs: StripeSubs, var paid: Boolean = false)

    private val orders = ConcurrentHashMap<String, Held>()
    private val stripeSubs = ConcurrentHashMap<String, HeldSubs>()
    private val seq = AtomicInteger()

    /** The prices on sale: Alipay/WeChat Pay (FTC) and Stripe ones, each of a tier and cycle. */
    val prices = mutableListOf(
        Price("ftc_std_month", Tier.STANDARD, Cycle.MONTH, unitAmount = 35.0) to CatalogDisplayKind.FTC,
        Price("ftc_std_year", Tier.STANDARD, Cycle.YEAR, unitAmount = 298.0) to CatalogDisplayKind.FTC,
        Price("ftc_prm_year", Tier.PREMIUM, Cycle.YEAR, unitAmount = 1998.0) to CatalogDisplayKind.FTC,
        Price("stripe_std_year", Tier.STANDARD, Cycle.YEAR, "gbp", 39.0) to CatalogDisplayKind.STRIPE,
    )

    /** A test's own call: the payment service reports the order paid. */
    fun markOrderPaid(orderId: String) {
        orders[orderId]?.paid = true
    }

    /** A test's own call: the first invoice of the user's Stripe subscription is paid. */
    fun markSubsPaid(userId: String) {
        stripeSubs[userId]?.paid = true
    }

    fun orderIds(userId: String): List<String> = orders.filterValues { it.userId == userId }.keys.toList()

    fun subscription(userId: String): StripeSubs? = stripeSubs[userId]?.subs

    init {
        server.route("GET", "/api/paywall/catalog") {
            ApiStubServer.Reply(200, marshaller.encodeToJsonElement(SubscriptionCatalog.serializer(), catalog()))
        }
        reader("POST", "/api/orders") { id, call ->
            val body = call.json()
            val method = PayMethod.values().find { it.symbol == body.str("payMethod") }
            val price = prices.find { it.first.id == body.str("priceId") && it.second == CatalogDisplayKind.FTC }?.first
            if (method == null || method == PayMethod.STRIPE || price == null) {
                return@reader server.error(400, "Unknown price or pay method")
            }
            val order = Order(
                id = "ord_${seq.incrementAndGet()}",
                tier = price.tier,
                cycle = price.cycle,
                kind = actionFor(membership(id), price.tier),
                payableAmount = price.unitAmount,
                payMethod = method,
                createdAt = OffsetDateTime.now().toString(),
            )
            orders[order.id] = Held(id, order, price)
            ApiStubServer.Reply(200, buildJsonObject {
                put("price", marshaller.encodeToJsonElement(Price.serializer(), price))
                put("order", marshaller.encodeToJsonElement(Order.serializer(), order))
                if (method == PayMethod.ALIPAY) {
                    putJsonObject("params") { put("app", "app_id=stub&out_trade_no=${order.id}&total_amount=${price.unitAmount}") }
                } else {
                    putJsonObject("params") {
                        putJsonObject("app") {
                            put("appId", "wx0000000000000000")
                            put("partnerId", "stub")
                            put("prepayId", "prepay_${order.id}")
                            put("timestamp", (System.currentTimeMillis() / 1000).toString())
                            put("nonce", order.id)
                            put("pkg", "Sign=WXPay")
                            put("signature", "unsigned")
                        }
                    }
                }
            })
        }
        reader("GET", "/api/orders/payment") { id, call ->
            val held = orders[call.query["id"]]?.takeIf { it.userId == id } ?: return@reader server.error(404, "Order not found")
            ApiStubServer.Reply(200, buildJsonObject {
                put("orderId", held.order.id)
                put("paid", held.paid)
            })
        }
        reader("POST", "/api/orders/confirm") { id, call ->
            val held = orders[call.query["id"]]?.takeIf { it.userId == id } ?: return@reader server.error(404, "Order not found")
            when {
                !held.paid -> server.error(422, "Order not paid")
                held.order.confirmedAt != null -> server.error(422, "Order already confirmed")
                else -> confirm(id, held)
            }
        }

        stripe("/subs") { id, call ->
            val body = call.json()
            val price = prices.find { it.first.id == body.str("priceId") && it.second == CatalogDisplayKind.STRIPE }?.first
                ?: return@stripe server.error(400, "Unknown price")
            val subs = StripeSubs(
                id = "sub_$id",
                tier = price.tier,
                cycle = price.cycle,
                status = "incomplete",
                defaultPaymentMethod = body.str("defaultPaymentMethod"),
            )
            stripeSubs[id] = HeldSubs(subs)
            subsReply(id, subs)
        }
        stripe("/subs/refresh") { id, _ ->
            val held = heldSubs(id) ?: return@stripe server.error(404, "Subscription not found")
            if (held.paid && !held.subs.isActive) {
                held.subs = held.subs.copy(status = "active")
                val m = membership(id)
                val start = m.expireDate?.takeIf { m.isActive && m.tier == held.subs.tier } ?: LocalDate.now()
                saveMembership(id, Membership(
                    tier = held.subs.tier,
                    cycle = held.subs.cycle,
                    expireDate = extend(start, held.subs.cycle!!),
                    payMethod = PayMethod.STRIPE,
                    autoRenew = true,
                ))
            }
            subsReply(id, held.subs)
        }
        stripe("/subs/cancel") { id, _ -> setAutoRenew(id, false) }
        stripe("/subs/reactivate") { id, _ -> setAutoRenew(id, true) }

        server.page("/buyer-info/template.html") {
            """<!doctype html><html class="{{theme}}"><head><meta charset="utf-8"><title>Delivery details</title></head>
<body><h1>{{action}}</h1><p>Thank you, {{name}}. Where should we send your membership gifts?</p>
<form><input name="email" value="{{email}}"><input name="address" placeholder="Address"><button>Save</button></form></body></html>"""
        }
    }

    private fun catalog() = SubscriptionCatalog(
        products = Tier.values().mapNotNull { tier ->
            val plans = Cycle.values().mapNotNull { cycle ->
                val options = prices.filter { it.first.tier == tier && it.first.cycle == cycle }.map { (p, kind) ->
                    SubscriptionCatalogOption(kind, p.id, if (kind == CatalogDisplayKind.FTC) "Alipay / WeChat Pay" else "Card", p.unitAmount, p.currency)
                }
                options.takeIf { it.isNotEmpty() }?.let { SubscriptionCatalogPlan("${tier.symbol}_${cycle.symbol}", cycle, it) }
            }
            plans.takeIf { it.isNotEmpty() }?.let {
                SubscriptionCatalogProduct(tier.symbol, tier, if (tier == Tier.STANDARD) "Standard membership" else "Premium membership", plans = it)
            }
        }
    )

    // A membership of the same tier is renewed, a standard one upgraded to premium.
    private fun actionFor(m: Membership, tier: Tier) = when {
        !m.isActive -> PurchaseAction.CREATE
        m.tier == tier -> PurchaseAction.RENEW
        tier == Tier.PREMIUM -> PurchaseAction.UPGRADE
        else -> PurchaseAction.ADD_ON
    }

    private fun extend(from: LocalDate, cycle: Cycle): LocalDate =
        if (cycle == Cycle.YEAR) from.plusYears(1) else from.plusMonths(1)

    private fun confirm(userId: String, held: Held): ApiStubServer.Reply {
        val snapshot = membership(userId)
        val order = held.order.copy(confirmedAt = OffsetDateTime.now().toString())
        val start = snapshot.expireDate?.takeIf { order.kind == PurchaseAction.RENEW } ?: LocalDate.now()
        val updated = Membership(tier = order.tier, cycle = order.cycle, expireDate = extend(start, order.cycle), payMethod = order.payMethod)
        orders[order.id] = Held(userId, order, held.price, paid = true)
        saveMembership(userId, updated)
        val invoice = Invoice("inv_${order.id}", order.tier, order.cycle, order.kind, order.payableAmount, order.payMethod)
        return ApiStubServer.Reply(200, buildJsonObject {
            put("order", marshaller.encodeToJsonElement(Order.serializer(), order))
            put("membership", marshaller.encodeToJsonElement(Membership.serializer(), updated))
            put("snapshot", marshaller.encodeToJsonElement(Membership.serializer(), snapshot))
            put("invoices", marshaller.encodeToJsonElement(Invoices.serializer(), Invoices(invoice)))
            put("action", (order.kind ?: PurchaseAction.CREATE).symbol)
        })
    }

    // A membership paid by Stripe and in force has its subscription, even one this stub didn't create.
    private fun heldSubs(userId: String): HeldSubs? = stripeSubs[userId] ?: membership(userId)
        .takeIf { it.isActive && it.payMethod == PayMethod.STRIPE }
        ?.let { HeldSubs(StripeSubs("sub_$userId", it.tier, it.cycle, "active", !it.autoRenew), paid = true) }
        ?.also { stripeSubs[userId] = it }

    private fun setAutoRenew(userId: String, on: Boolean): ApiStubServer.Reply {
        val held = heldSubs(userId)?.takeIf { it.subs.isActive } ?: return server.error(404, "Subscription not found")
        held.subs = held.subs.copy(cancelAtPeriodEnd = !on)
        saveMembership(userId, membership(userId).copy(autoRenew = on))
        return subsReply(userId, held.subs)
    }

    private fun subsReply(userId: String, subs: StripeSubs) = ApiStubServer.Reply(200, buildJsonObject {
        put("subs", marshaller.encodeToJsonElement(StripeSubs.serializer(), subs))
        put("membership", marshaller.encodeToJsonElement(Membership.serializer(), membership(userId)))
    })

    private fun membership(userId: String): Membership =
        accounts[userId]?.let { marshaller.decodeFromJsonElement(Account.serializer(), it).membership } ?: Membership()

    private fun saveMembership(userId: String, m: Membership) {
        val acc = accounts[userId] ?: return
        accounts[userId] = JsonObject(acc + ("membership" to marshaller.encodeToJsonElement(Membership.serializer(), m)))
    }

    // The reader is the X-User-Id account, or the X-Union-Id one of an account of WeChat alone.
    private fun reader(method: String, path: String, handler: (String, ApiStubServer.Call) -> ApiStubServer.Reply) =
        server.route(method, path) { call ->
            val unionId = call.exchange.requestHeaders.getFirst("X-Union-Id")
            val id = call.userId?.takeIf { accounts.containsKey(it) }
                ?: accounts.entries.firstOrNull { unionId != null && it.value.str("unionId") == unionId }?.key
            id?.let { handler(it, call) } ?: server.error(404, "Account not found")
        }

    private fun stripe(path: String, handler: (String, ApiStubServer.Call) -> ApiStubServer.Reply) =
        server.route("POST", "/api/stripe$path") { call ->
            call.userId?.takeIf { accounts.containsKey(it) }?.let { handler(it, call) } ?: server.error(404, "Account not found")
        }

    private fun ApiStubServer.Call.json(): JsonObject =
        body.takeIf { it.isNotBlank() }?.let { marshaller.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
