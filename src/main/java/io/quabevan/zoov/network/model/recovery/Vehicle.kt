package io.quabevan.zoov.network.model.recovery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A bike as the backend sends it; the fuel is the battery charge in percent. */
data class Vehicle(
    @SerializedName("id") val id: Int,
    @SerializedName("current_fuel_percent") val currentFuelPercent: Double? = null,
) : Serializable
