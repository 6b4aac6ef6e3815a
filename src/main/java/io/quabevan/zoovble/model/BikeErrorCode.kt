/*
 * Classifies the failure carried by a BikeError.
 */
package io.quabevan.zoovble.model

enum class BikeErrorCode {
    UNKNOWN,
    UNRECOGNIZED,
    IMPOSSIBLE_TO_UNLOCK,
    BIKE_TOO_FAST_TO_LOCK,
    TRIP_MODE_FAIL_SAFE,
    UNKNOWN_IN_STACK,
    UNRECOGNIZED_IN_STACK,
}
