/*
 * Holds the parsed token pair. completeAccessToken prefixes the raw token, so "abc" becomes
 * "Bearer abc".
 */
package io.quabevan.zoovble.service.api.auth.model

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("token") var rawAccessToken: String?,
    @SerializedName("refresh_token") var refreshToken: String?
) {
    companion object {
        private const val BEARER = "Bearer"
    }

    val completeAccessToken: String get() = "$BEARER $rawAccessToken"
}
