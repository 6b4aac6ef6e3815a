/*
 * Location update body made of a numeric type plus a point object. The point's type defaults to
 * "Point", and it carries coordinates and a last-updated time in seconds.
 */
package io.quabevan.zoovble.service.api.bike.model

import com.google.gson.annotations.SerializedName

data class UpdateLocationRequest(
    @SerializedName("type") val type: Int,
    @SerializedName("location") val location: Point
) {
    data class Point(
        @SerializedName("coordinates") val coordinates: List<Double>,
        @SerializedName("last_updated") val lastUpdated: LastUpdated,
        @SerializedName("type") val type: String = "Point"
    ) {
        data class LastUpdated(@SerializedName("seconds") val seconds: Long)
    }
}
