/*
 * Shared test helpers: one points the app at a new backend and signs a user in, the other polls
 * until background work becomes visible.
 */
package io.quabevan.zoov

import android.os.Looper
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.CoreArea

/** Points the app's base URL setting at a fresh backend stand-in and signs `userId` in. */
fun startBackend(userId: String = "user-1") {
    RetrofitClientFactory.baseUrl = BackendServer.start()
    Session.token = CoreArea.signIn(userId)
}

/** Runs the main looper until [done] holds (requests run on other threads). */
fun waitFor(what: String = "condition", done: () -> Boolean) {
    // Gives up after ten seconds and fails the test with the given label.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        // The short sleep lets the threads running requests make progress between polls.
        Thread.sleep(10)
    }
}
