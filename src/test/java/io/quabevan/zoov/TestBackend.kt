package io.quabevan.zoov

import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import stubs.backend.BackendServer
import stubs.backend.CoreArea

/** Points the app's base URL setting at a fresh backend stand-in and signs `userId` in. */
fun startBackend(userId: String = "user-1") {
    RetrofitClientFactory.baseUrl = BackendServer.start()
    Session.token = CoreArea.signIn(userId)
}
