/*
 * Gson maps three integer values, lock, maintenance and trip, each paired with a Long field read
 * from the matching _timestamp key.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

data class Sources(
    @SerializedName("lock") val lock: Int,
    @SerializedName("lock_timestamp") val lockTimestamp: Long,
    @SerializedName("maintenance") val maintenance: Int,
    @SerializedName("maintenance_timestamp") val maintenanceTimestamp: Long,
    @SerializedName("trip") val trip: Int,
    @SerializedName("trip_timestamp") val tripTimestamp: Long
)
