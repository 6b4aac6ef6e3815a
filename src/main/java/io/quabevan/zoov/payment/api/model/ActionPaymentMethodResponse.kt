/*
 * Gson-mapped reply to a payment-method action: the customer, an optional challenge, and a status
 * that can be reassigned after parsing.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.network.model.user.User

data class ActionPaymentMethodResponse(
    @SerializedName("customer")
    val customer: User.Customer?,
    @SerializedName("challenge")
    val challenge: Challenge?,
    @SerializedName("status")
    var status: ActionPaymentStatus?
)
