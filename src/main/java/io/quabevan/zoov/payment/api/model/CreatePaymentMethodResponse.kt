/*
 * Gson reply to creating a payment method: the customer, any payment in progress, and a secret
 * that can be reassigned after parsing.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.user.User

data class CreatePaymentMethodResponse(
    @SerializedName("customer")
    val customer: User.Customer?,
    @SerializedName("payment_in_progress")
    val paymentInfo: PaymentInfo?,
    @SerializedName("secret")
    var secret: String?
)
