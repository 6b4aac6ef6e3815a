/*
 * Declares the refresh endpoint. It returns a Retrofit Call rather than an Rx type, so the call
 * can be run with execute() on the current thread.
 */
package io.quabevan.zoovble.service.api.auth

import io.quabevan.zoovble.service.api.auth.model.RefreshTokenRequest
import io.quabevan.zoovble.service.api.auth.model.TokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthAPI {

    /**
     * A POST whose JSON body is a RefreshTokenRequest.
     */
    @POST("auth/refresh_token")
    fun refreshTokenSync(@Body body: RefreshTokenRequest): Call<TokenResponse>
}
