/*
 * Models a user with consents, saved places and discounts, plus the nested Customer for payment
 * data. Customer lists the cards as PaymentMethod and names the default one by its id.
 */
package io.quabevan.zoov.network.model.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.network.model.place.FavoritePlacePayload
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.pricing.Pricing
import java.io.Serializable

/**
 * Only id is required and the lists default to null; favoritePlacePayloads are raw payloads, which
 * toFavoritePlace turns into FavoritePlace.
 */
data class User(
    @SerializedName("id") val id: String,
    @SerializedName("opt_in") val optIn: List<OptIn>? = null,
    @SerializedName("favorite_places") val favoritePlacePayloads: List<FavoritePlacePayload>? = null,
    @SerializedName("discount") val discount: List<Pricing>? = null,
) : Serializable {

    /**
     * Both parts are nullable and have no defaults, so a consent may arrive with no type or no
     * validation flag.
     */
    data class OptIn(
        @SerializedName("type") val type: OptInType?,
        @SerializedName("validated") val validated: Boolean?,
    ) : Serializable

    /** The user's account at the payment provider: cards, default card and wallet (cents). */
    data class Customer(
        @SerializedName("id") val id: String? = null,
        @SerializedName("default_payment_method") val defaultPaymentMethod: String? = null,
        @SerializedName("wallet") val wallet: Int? = null,
        @SerializedName("payment_methods") val paymentMethods: List<PaymentMethod>? = null,
    ) : Serializable {
        /** The wallet in the default currency; no wallet prints as zero. */
        fun getPriceWithTwoDecimals(context: Context): String = MoneyAmount.prettyPrint(wallet ?: 0, context)
    }
}
