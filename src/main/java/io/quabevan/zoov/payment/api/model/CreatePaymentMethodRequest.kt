/*
 * Gson request to create a payment method. The identifiers are optional and default to null, but
 * the default flag must always be given.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.annotations.SerializedName

data class CreatePaymentMethodRequest(
    @SerializedName("card_token")
    val cardToken: String? = null,
    @SerializedName("payment_method_id")
    val paymentMethodId: String? = null,
    @SerializedName("payment_id")
    val paymentId: String? = null,
    @SerializedName("is_default")
    val isDefault: Boolean
)
