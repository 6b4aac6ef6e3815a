package io.quabevan.zoov.api.area.model

import com.google.gson.annotations.SerializedName

/** A service area; its outline is a ring of [longitude, latitude] pairs. */
data class Area(
    @SerializedName("id") val id: String,
    @SerializedName("polygon") val polygon: List<List<Double>>? = null,
)

data class AreasResponse(@SerializedName("areas") val areas: List<Area>?)
