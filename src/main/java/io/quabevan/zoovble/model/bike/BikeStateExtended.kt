/*
 * Wraps a BikeState with a lock timeout, an error code, trip timestamps, send and change times,
 * and source data, all mapped by Gson.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the nested BikeState, TripTimeStamps and Sources objects from the same JSON object.
 */
data class BikeStateExtended(
    @SerializedName("lock_timeout")
    val lockTimeout: Int,
    @SerializedName("error")
    val error: Int,
    @SerializedName("bike_state")
    val bikeState: BikeState,
    @SerializedName("trip_timestamps")
    val tripTimestamps: TripTimeStamps,
    @SerializedName("sent_at_timestamp")
    val sentAtTimestamp: Long,
    @SerializedName("last_change_timestamp")
    val lastChangeTimestamp: Long,
    @SerializedName("source")
    val source: Int,
    @SerializedName("sources")
    val sources: Sources
)
