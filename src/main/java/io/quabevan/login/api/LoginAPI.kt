/*
 * Retrofit interface for registration: register sends a RegisterRequest, with fields named
 * mobile_phone and email, to auth/register and emits one AuthenticationResponse.
 */
package io.quabevan.login.api

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.api.socket.model.AuthenticationResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginAPI {
    @POST("auth/register")
    fun register(@Body request: RegisterRequest): Single<AuthenticationResponse>
}

class RegisterRequest(
    @SerializedName("mobile_phone") val mobilePhone: String?,
    @SerializedName("email") val email: String?
)
