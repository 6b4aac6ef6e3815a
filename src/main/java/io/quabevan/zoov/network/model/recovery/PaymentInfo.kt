/*
 * Every field defaults to null, so a key absent from the reply stays null.
 */
package io.quabevan.zoov.network.model.recovery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A payment at the provider, as the backend reports it; states are numbers on the wire. */
data class PaymentInfo(
    @SerializedName("payment_id") val paymentId: String? = null,
    @SerializedName("payment_method_id") val paymentMethodId: String? = null,
    @SerializedName("secret") val secret: String? = null,
    @SerializedName("status") val status: Status? = null,
) : Serializable {
    /**
     * 3 reads as PAYMENT_SUCCEEDED and 4 as PAYMENT_FAILED; a number outside 1 to 4 leaves status
     * null.
     */
    enum class Status {
        @SerializedName("1") PAYMENT_PENDING,
        @SerializedName("2") PAYMENT_NEEDS_ACTION,
        @SerializedName("3") PAYMENT_SUCCEEDED,
        @SerializedName("4") PAYMENT_FAILED
    }
}
