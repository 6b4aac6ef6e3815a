/*
 * Holds the postal address parts of a Place.
 */
package io.quabevan.zoov.network.model.place

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every part is nullable with a null default, so an address can be built from only the parts that
 * are known.
 */
data class PostalAddress(
    @SerializedName("address_full") val addressFull: String? = null,
    @SerializedName("address_primary") val addressPrimary: String? = null,
    @SerializedName("address_secondary") val addressSecondary: String? = null,
    @SerializedName("address_line1") val addressLine1: String? = null,
    @SerializedName("pin") val pin: String? = null,
) : Serializable
