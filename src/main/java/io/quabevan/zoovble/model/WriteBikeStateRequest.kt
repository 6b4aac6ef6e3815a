/*
 * Carries requested lock, trip and maintenance states as raw numbers, plus optional extras, and
 * turns them into a bike_state_extended protobuf message. Each number is looked up in its proto
 * enum before any builder runs, so an unknown value stops the conversion early.
 */
package io.quabevan.zoovble.model

import bikestate.BikeState

data class WriteBikeStateRequest(
    val lockState: Int,
    val tripState: Int,
    val maintenanceState: Int,
    val sentAtTimestamp: Long? = null,
    val lockTimeout: Int? = null,
    val digicode: Int? = null
) {
    /**
     * Converts the states to a BikeStateExtended proto object
     * Returns null if one of the three states is invalid
     */
    internal fun toBikeStateExtended(): BikeState.bike_state_extended? {
        // The qualified this is needed because these local vals shadow the properties of the same
        // names.
        val lockState = BikeState.lock_state.forNumber(this@WriteBikeStateRequest.lockState) ?: return null
        val tripState = BikeState.trip_state.forNumber(this@WriteBikeStateRequest.tripState) ?: return null
        val maintenanceState =
            BikeState.maintenance_state.forNumber(this@WriteBikeStateRequest.maintenanceState) ?: return null

        val bikeState = BikeState.bike_state.newBuilder()
            .setLockState(lockState)
            .setTripState(tripState)
            .setMaintenanceState(maintenanceState)
            .build()

        val bikeStateExtendedBuilder = BikeState.bike_state_extended.newBuilder()
            .setBikeState(bikeState)

        // Each optional field is set only when non-null, so absent values stay unset in the built
        // message.
        sentAtTimestamp?.let { bikeStateExtendedBuilder.setSentAtTimestamp(it) }
        lockTimeout?.let { bikeStateExtendedBuilder.setLockTimeout(it) }
        digicode?.let { bikeStateExtendedBuilder.setDigicode(it) }

        return bikeStateExtendedBuilder.build()
    }
}
