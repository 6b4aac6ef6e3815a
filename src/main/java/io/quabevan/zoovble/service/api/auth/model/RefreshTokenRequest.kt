/*
 * Request body of the token refresh; Gson writes the field under the name refresh_token.
 */
package io.quabevan.zoovble.service.api.auth.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(@SerializedName("refresh_token") val refreshToken: String)
