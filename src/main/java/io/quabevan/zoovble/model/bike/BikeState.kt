/*
 * Groups the trip, maintenance and lock state codes that Gson reads from snake_case keys.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

data class BikeState(
    @SerializedName("trip_state")
    val tripState: Int,
    @SerializedName("maintenance_state")
    val maintenanceState: Int,
    @SerializedName("lock_state")
    val lockState: Int
)
