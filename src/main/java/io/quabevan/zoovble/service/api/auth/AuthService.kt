/*
 * Exchanges a refresh token for a new access token with a blocking call through an authenticated
 * client.
 */
package io.quabevan.zoovble.service.api.auth

import io.quabevan.zoovble.service.api.RetrofitClientFactory
import io.quabevan.zoovble.service.api.auth.model.RefreshTokenRequest
import io.quabevan.zoovble.util.log.ZoovLog

object AuthService {

    private val authAPI =
        RetrofitClientFactory.getBaseRetrofit(auth = true).create(AuthAPI::class.java)

    fun refreshTokenSynchronously(refreshToken: String?): String? {
        if (refreshToken == null) return null

        // A thrown error, or a non-success reply whose null body fails the !!, is logged and
        // becomes null.
        return authAPI.refreshTokenSync(RefreshTokenRequest(refreshToken))
            .runCatching { execute().body()!!.completeAccessToken }
            .onFailure { ZoovLog.API.e(it, "Unable to refresh token") }
            .getOrNull()
    }

}
