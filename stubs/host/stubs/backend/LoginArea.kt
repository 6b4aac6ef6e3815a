// Stand-in for the backend's registration endpoint (not part of this code), as the app's LoginAPI
// declares it: a new user for a mobile phone and an email; a phone already registered is refused
// with the auth service error body {"code": 2002, "message": ...}.
package stubs.backend

import java.util.UUID

object LoginArea {
    /** Registered users (as served) by mobile phone. */
    val users = linkedMapOf<String, Map<String, Any?>>()

    fun install() {
        users.clear()
        BackendServer.route("POST", "/auth/register") { req ->
            val body = req.json(Map::class.java)
            val phone = body["mobile_phone"] as? String
            when {
                phone.isNullOrBlank() -> Reply(400, mapOf("code" to 3, "message" to "mobile_phone is required"))
                phone in users -> Reply(409, mapOf("code" to 2002, "message" to "phone already used"))
                else -> {
                    val user = mapOf("id" to UUID.randomUUID().toString(), "email" to body["email"])
                    users[phone] = user
                    Reply(body = mapOf("user" to user))
                }
            }
        }
    }
}
