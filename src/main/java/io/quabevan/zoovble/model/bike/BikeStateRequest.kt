/*
 * Gson maps this bike state report to a JSON object, taking each key from the field's annotation.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

/**
 * Only the extended state and serial number are required; the other fields default to null, which
 * Gson's default settings omit when serializing.
 */
data class BikeStateRequest(
    @SerializedName("bike_state_extended") val bikeStateExtended: BikeStateExtended,
    @SerializedName("serial_number") val serialNumber: Int,
    @SerializedName("state_of_charge") val stateOfCharge: Int? = null,
    @SerializedName("location") val location: BikeLocation? = null,
    @SerializedName("stack_info") val stackInfo: StackInfo? = null,
    @SerializedName("dock_info") val dockInfo: DockInfo? = null,
    @SerializedName("last_error_code") val lastErrorCode: Int? = null,
    @SerializedName("last_error_timestamp") val lastErrorTimestamp: Int? = null,
)
