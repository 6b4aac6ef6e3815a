package io.quabevan.zoov.app

import io.quabevan.zoov.network.model.user.User

/** The signed-in user of the sharing app, as last read from the backend. */
object SharingUserSession {
    /** The user's payment account; null until read. */
    var customer: User.Customer? = null
}
