/*
 * Describes a stored card; the expiry month and year fall back to 0 when not set.
 */
package io.quabevan.zoov.network.model.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A saved card; an empty id stands for the wallet. */
data class PaymentMethod(
    @SerializedName("id") val id: String,
    @SerializedName("last4") val last4: String? = null,
    @SerializedName("exp_month") val expirationMonth: Int = 0,
    @SerializedName("exp_year") val expirationYear: Int = 0,
    @SerializedName("brand") val brand: CardProvider? = null,
) : Serializable {
    /**
     * Gson matches lowercase wire names, so "amex" reads as AMERICAN_EXPRESS; an unlisted brand
     * gives null.
     */
    enum class CardProvider {
        @SerializedName("visa") VISA,
        @SerializedName("mastercard") MASTERCARD,
        @SerializedName("amex") AMERICAN_EXPRESS
    }
}
