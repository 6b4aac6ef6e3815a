/*
 * Holds a shared firmware version threshold as a three-part int array.
 */
package io.quabevan.zoovble.util

object ConstantUtils {
    /** First firmware (major, minor, bugfix) that needs the trip message. */
    val FIRMWARE_VERSION_NEEDS_TRIP_MESSAGE = intArrayOf(1, 3, 0)
}
