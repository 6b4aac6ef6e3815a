/*
 * Gson models of the area list; a missing "areas" key gives a null list.
 */
package io.quabevan.zoov.api.area.model

import com.google.gson.annotations.SerializedName

/** A service area. */
data class Area(
    @SerializedName("id") val id: String,
)

data class AreasResponse(@SerializedName("areas") val areas: List<Area>?)
