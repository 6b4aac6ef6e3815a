/*
 * Gson-mapped authentication reply with an optional user and an optional error, both null by
 * default.
 */
package io.quabevan.zoov.api.socket.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.core.model.ServiceError
import io.quabevan.zoov.network.model.user.User

/**
 * Because error is a var, it can be set or cleared after parsing.
 */
class AuthenticationResponse(
    @SerializedName("user") val user: User? = null,
    @SerializedName("error") var error: ServiceError.AuthServiceError? = null
)
