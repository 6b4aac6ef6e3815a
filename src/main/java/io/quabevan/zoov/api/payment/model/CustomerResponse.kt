/*
 * Gson model of a response holding the user's customer record under "customer".
 */
package io.quabevan.zoov.api.payment.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.network.model.user.User

data class CustomerResponse(
    @SerializedName("customer") val customer: User.Customer
)
