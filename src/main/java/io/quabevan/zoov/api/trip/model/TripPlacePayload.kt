package io.quabevan.zoov.api.trip.model

import com.google.gson.annotations.SerializedName
import com.mapbox.geojson.Point
import java.io.Serializable

/**
 * - Migrate to Place model instead
 * - Require backend update
 */
@Deprecated("Migrate to Place model instead, require backend update")
data class TripPlacePayload(
    @SerializedName("address_full") val addressFull: String?,
    @SerializedName("address_primary") val addressPrimary: String? = null,
    @SerializedName("address_secondary") val addressSecondary: String? = null,
    @SerializedName("place_id") val googlePlaceId: String? = null,
    @SerializedName("location") val location: Point
) : Serializable
