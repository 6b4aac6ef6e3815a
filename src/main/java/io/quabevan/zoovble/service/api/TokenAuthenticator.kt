/*
 * Implements OkHttp's Authenticator, which OkHttp calls on a 401. Returning a Request makes OkHttp
 * retry with it, while returning null hands the 401 to the caller. The flow is: guard checks, a
 * synchronous refresh with ZoovBLE.refreshToken, storing the new token on ZoovBLE, then rebuilding
 * the original request with the new Authorization header.
 */
package io.quabevan.zoovble.service.api

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.service.api.auth.AuthService
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401, refreshes the access token with the refresh token and retries the request once with
 * the new one. Gives up (null) when the retried request fails again, or when the refresh call
 * itself is refused, so a refused refresh does not refresh again.
 */
class TokenAuthenticator : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // A non-null priorResponse means this 401 already answered a retry. The flag is true only
        // while the refresh runs on this thread, so a 401 raised inside the refresh returns null
        // instead of refreshing again.
        if (response.priorResponse != null || refreshing.get() == true) return null
        refreshing.set(true)
        // The finally block clears the flag even when the refresh throws, and the exception then
        // reaches OkHttp. A null token ends in null.
        val token = try {
            AuthService.refreshTokenSynchronously(ZoovBLE.refreshToken)
        } finally {
            refreshing.set(false)
        } ?: return null
        // completeAccessToken is "Bearer <token>"; ZoovBLE keeps the raw token.
        ZoovBLE.token = token
        // newBuilder copies the original request and replaces only its Authorization header.
        return response.request.newBuilder().header("Authorization", token).build()
    }

    private companion object {
        /**
         * Being a ThreadLocal, the flag guards only the current thread, so 401s on two threads can
         * each start a refresh.
         */
        val refreshing = ThreadLocal<Boolean>()
    }
}
