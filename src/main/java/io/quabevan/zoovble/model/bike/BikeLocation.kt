/*
 * Holds a bike position mapped by Gson: a type tag, coordinates and an update time.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

data class BikeLocation(
    @SerializedName("type")
    val type: String,
    @SerializedName("coordinates")
    val coordinates: List<Double>,
    @SerializedName("last_updated")
    val lastUpdated: Long
)
