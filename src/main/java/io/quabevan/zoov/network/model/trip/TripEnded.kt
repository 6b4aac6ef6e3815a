/*
 * Everything but id is nullable with a null default, so a partial reply still parses. Because it
 * is Serializable, a trip can travel in a Bundle, which is how TripHistoryItemFragmentArgs reads
 * it, and its route feeds MapManagerLight.updateRoute.
 */
package io.quabevan.zoov.network.model.trip

import com.google.gson.annotations.SerializedName
import com.mapbox.geojson.Point
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import java.io.Serializable
import java.util.Date

/** An ended trip: duration in seconds, distance in metres, carbon in grams, energy in kcal. */
data class TripEnded(
    @SerializedName("id") val id: String,
    @SerializedName("started_at") val startedAt: Date? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("distance") val distance: Double? = null,
    @SerializedName("carbon") val carbon: Double? = null,
    @SerializedName("calories") val calories: Double? = null,
    @SerializedName("departure") val departure: Point? = null,
    @SerializedName("arrival") val arrival: Point? = null,
    /** The path ridden, as [longitude, latitude] pairs. */
    @SerializedName("route") val route: List<List<Double>>? = null,
    @SerializedName("pricing") val pricing: TripPricing? = null,
) : Serializable {
    /**
     * total may be null, so a trip can carry pricing without a total amount.
     */
    data class TripPricing(@SerializedName("total") val total: MoneyAmount?) : Serializable
}
