// Stand-in for the backend's session side (not part of this code): it issues the session tokens
// the app keeps (JWT form, the user id in the "sub" claim, unsigned). The app calls no session or
// user route in this code; the customer routes of users are in PaymentArea.
package stubs.backend

import java.util.Base64

object CoreArea {
    /** Tokens issued, to user id. */
    val sessions = linkedMapOf<String, String>()

    fun install() {
        sessions.clear()
    }

    /** A new session token of `userId`. */
    fun signIn(userId: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val token = enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            enc.encodeToString("""{"sub":"$userId","n":${sessions.size}}""".toByteArray()) + ".sig"
        sessions[token] = userId
        return token
    }
}
