/*
 * Gson maps a pricing's wire numbers to enums through their SerializedName values; the nested
 * types carry plan tiers and metadata.
 */
package io.quabevan.zoov.network.model.pricing

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An offer, subscription, pass or discount of a user. Kinds and states are numbers on the wire. */
data class Pricing(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: Kind? = null,
    @SerializedName("status") val status: Status? = null,
    @SerializedName("plan") val plan: Plan? = null,
    @SerializedName("metadata") val metadata: Metadata? = null,
) : Serializable {

    /**
     * Wire value 5 reads as PASS, and value repeats the same number for use in code. Gson gives
     * null for a number that is not listed.
     */
    enum class Kind(val value: Int) {
        @SerializedName("1") DEFAULT(1),
        @SerializedName("2") USER_SUBSCRIPTION(2),
        @SerializedName("3") ROLE_SUBSCRIPTION(3),
        @SerializedName("4") LEASING_SUBSCRIPTION(4),
        @SerializedName("5") PASS(5),
        @SerializedName("6") PRICED_DISCOUNT(6),
        @SerializedName("7") USER_DISCOUNT(7),
        @SerializedName("8") USER_PREPAID_PACK(8),
        @SerializedName("9") ROLE_PREPAID_PACK(9)
    }

    /**
     * Has no value field, so only the SerializedName links 1, 2 and 3 to these states.
     */
    enum class Status {
        @SerializedName("1") ACTIVE,
        @SerializedName("2") CANCELED,
        @SerializedName("3") EXPIRED
    }

    /**
     * tiers may be null as well as empty.
     */
    data class Plan(@SerializedName("tiers") val tiers: List<Tier>?) : Serializable

    data class Tier(@SerializedName("price") val price: MoneyAmount) : Serializable

    /**
     * Both fields are nullable, so a missing key reads as null rather than false or empty.
     */
    data class Metadata(
        @SerializedName("is_mid_term_subscription") val isMidTermSubscription: Boolean? = null,
        /** Comma-separated proofs the user must send; "None" stands for none. */
        @SerializedName("documents") val documents: String? = null,
    ) : Serializable
}
