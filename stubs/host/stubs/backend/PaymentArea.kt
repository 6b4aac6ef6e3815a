// Stand-in for the backend's payment endpoints (not part of this code), as the app's PaymentAPI
// classes declare them: customers (cards, default card, wallet), discounts and coupons, wallet
// deposits, provider accounts, pending payments and rental end. A billing stand-in: a pending
// payment is answered failed unless a test sets `acceptPayments` itself.
package stubs.backend

import java.util.UUID

/**
 * Keeps the payment side in memory. install empties every list and map and resets secretOnCreate
 * and acceptPayments before registering the routes. customer() creates an empty customer
 * "cus_<user id>" for any user id on first use, so no route answers an unknown user with 404. Each
 * route reads or changes that state. A new payment method becomes the default when asked to or
 * when none is set. Coupon codes match after trimming and uppercasing. A deposit records a payment
 * at status 1, and paying it sets status 3 only when acceptPayments is true, else 4. Provider
 * account bounds are fixed values.
 */
object PaymentArea {
    class Card(val id: String, val brand: String?, val last4: String, val month: Int, val year: Int)
    class Customer(val id: String) {
        val cards = mutableListOf<Card>()
        var defaultCard: String? = null
        var wallet = 0
    }

    val customers = linkedMapOf<String, Customer>()
    /** Discounts of each user, as served (Pricing). */
    val discounts = linkedMapOf<String, MutableList<Map<String, Any?>>>()
    /** Coupon codes the backend knows: code to pricing name. */
    val coupons = linkedMapOf<String, String>()
    /** Wallet deposits asked for: (user id, amount in cents). */
    val deposits = mutableListOf<Pair<String, Int>>()
    /** Pending payments by id: status (1 pending, 2 needs action, 3 succeeded, 4 failed). */
    val payments = linkedMapOf<String, Int>()
    /** The payment method each pending payment was last paid with. */
    val paidWith = linkedMapOf<String, String?>()
    val endedRentals = mutableListOf<String>()
    /** When set, a created payment method answers with this secret (a 3-D Secure step). */
    var secretOnCreate: String? = null
    var acceptPayments = false

    fun customer(userId: String) = customers.getOrPut(userId) { Customer("cus_$userId") }

    fun addCard(userId: String, id: String, brand: String?, last4: String, default: Boolean = false) {
        val c = customer(userId)
        c.cards += Card(id, brand, last4, 12, 2030)
        if (default) c.defaultCard = id
    }

    private fun json(c: Customer) = mapOf(
        "id" to c.id,
        "default_payment_method" to c.defaultCard,
        "wallet" to c.wallet,
        "payment_methods" to c.cards.map {
            mapOf("id" to it.id, "last4" to it.last4, "exp_month" to it.month, "exp_year" to it.year, "brand" to it.brand)
        }
    )

    private fun error(status: Int, code: Int, message: String) = Reply(status, mapOf("code" to code, "message" to message))

    fun install() {
        customers.clear(); discounts.clear(); coupons.clear(); deposits.clear(); payments.clear(); paidWith.clear(); endedRentals.clear()
        secretOnCreate = null
        acceptPayments = false
        val s = BackendServer
        s.route("GET", "/users/([^/]+)/customer_info") { r -> Reply(body = mapOf("customer" to json(customer(r.params[0])))) }
        s.route("POST", "/users/([^/]+)/payment_method") { r ->
            val body = r.json(Map::class.java)
            // The card provider's payment method ids carry "pm_<brand>_<last4>_<month>_<year>_<n>".
            val id = body["payment_method_id"] as? String ?: body["card_token"] as? String
                ?: return@route error(400, 3, "payment_method_id or card_token is required")
            val parts = id.split("_")
            val brand = when (parts.getOrNull(1)) {
                "visa" -> "visa"; "mastercard" -> "mastercard"; "americanexpress" -> "amex"; else -> null
            }
            val c = customer(r.params[0])
            c.cards += Card(id, brand, parts.getOrNull(2) ?: "0000", parts.getOrNull(3)?.toIntOrNull() ?: 0, parts.getOrNull(4)?.toIntOrNull() ?: 0)
            if (body["is_default"] == true || c.defaultCard == null) c.defaultCard = id
            Reply(body = mapOf("customer" to json(c), "payment_in_progress" to null, "secret" to secretOnCreate))
        }
        s.route("POST", "/users/([^/]+)/set_default_payment_method") { r ->
            val id = r.json(Map::class.java)["payment_method_id"] as? String
            val c = customer(r.params[0])
            if (c.cards.none { it.id == id }) return@route error(404, 5, "unknown payment method")
            c.defaultCard = id
            Reply(body = mapOf("customer" to json(c)))
        }
        s.route("DELETE", "/users/([^/]+)/payment_method/([^/]+)") { r ->
            val c = customer(r.params[0])
            if (!c.cards.removeIf { it.id == r.params[1] }) return@route error(404, 5, "unknown payment method")
            if (c.defaultCard == r.params[1]) c.defaultCard = null
            Reply(body = mapOf("customer" to json(c)))
        }
        s.route("GET", "/payments/discounts/user/([^/]+)") { r -> Reply(body = mapOf("data" to discounts[r.params[0]].orEmpty())) }
        s.route("POST", "/payments/discounts") { r ->
            val body = r.json(Map::class.java)
            val code = (body["coupon"] as? String)?.trim()?.uppercase()
            val name = coupons[code] ?: return@route error(400, 1002, "invalid discount code")
            val pricing = mapOf("id" to UUID.randomUUID().toString(), "name" to name, "type" to 7, "status" to 1)
            discounts.getOrPut(body["user_id"] as String) { mutableListOf() } += pricing
            Reply(body = pricing)
        }
        s.route("POST", "/payments/wallet/deposit") { r ->
            val body = r.json(Map::class.java)
            val userId = body["user_id"] as String
            val amount = (body["amount"] as Number).toInt()
            deposits += userId to amount
            val paymentId = "pi_" + UUID.randomUUID()
            payments[paymentId] = 1
            Reply(body = mapOf(
                "amount" to amount, "customer_id" to customer(userId).id, "customer_secret" to "ek_$userId",
                "payment_id" to paymentId, "payment_method_id" to (customer(userId).defaultCard ?: ""),
                "secret" to "${paymentId}_secret", "status" to 1, "type" to 1
            ))
        }
        s.route("GET", "/payments/provider_accounts/user/([^/]+)") { r ->
            Reply(body = mapOf(
                "id" to "acct_${r.params[0]}", "minimum_wallet_deposit" to 500, "maximum_wallet_deposit" to 20000,
                "minimum_wallet_to_start" to 100, "minimum_wallet_to_subscribe" to 1000
            ))
        }
        s.route("POST", "/payments/([^/]+)/pay") { r ->
            val methodId = r.json(Map::class.java)["payment_method_id"] as? String
            if (r.params[0] !in payments) return@route error(404, 5, "unknown payment")
            val status = if (acceptPayments) 3 else 4
            payments[r.params[0]] = status
            paidWith[r.params[0]] = methodId
            Reply(body = mapOf("payment_id" to r.params[0], "payment_method_id" to methodId, "status" to status))
        }
        s.route("POST", "/rentals/([^/]+)/end") { r ->
            endedRentals += r.params[0]
            Reply(body = mapOf("id" to r.params[0]))
        }
    }
}
