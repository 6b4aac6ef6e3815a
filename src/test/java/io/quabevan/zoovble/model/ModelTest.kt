/*
 * Checks two model rules: how a Firmware version decides whether an update or a trip message is
 * needed, and how the three plain integers of a WriteBikeStateRequest become a bike_state_extended
 * message, or null when any of them is outside its enum.
 */
package io.quabevan.zoovble.model

import bikestate.BikeState
import io.quabevan.zoovble.util.ConstantUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelTest {

    @Test
    fun firmwareUpdateAndTripMessageRules() {
        // Version 0.0.0 is expected to report no update needed against 2.0.0, although it is
        // lower, and still to need a trip message.
        val dev = Firmware(0, 0, 0)
        assertFalse(dev.needsUpdateComparedTo(intArrayOf(2, 0, 0)))
        assertTrue(dev.needsTripMessage())
        val fw = Firmware(1, 4, 2)
        assertFalse(fw.needsUpdateComparedTo(intArrayOf(1, 4, 2)))
        // Equal versions need no update; a higher bugfix (1.4.3 against 1.4.2) does.
        assertTrue(fw.needsUpdateComparedTo(intArrayOf(1, 4, 3)))
        assertEquals("1.4.2", fw.prettyPrintVersion())
        // The threshold is destructured into three components. The version exactly at it needs a
        // trip message and one minor below does not, which fits an at-or-above comparison.
        val (major, minor, bugfix) = ConstantUtils.FIRMWARE_VERSION_NEEDS_TRIP_MESSAGE
        assertTrue(Firmware(major, minor, bugfix).needsTripMessage())
        assertFalse(Firmware(major, minor - 1, bugfix).needsTripMessage())
    }

    @Test
    fun writeRequestsBecomeProtoStates() {
        // The arguments are the lock, trip and maintenance numbers in that order. Lock 1 maps to
        // locked, 0 maps to the unchanged value of the other two, and sentAtTimestamp defaults to
        // 0.
        val lock = WriteBikeStateRequest(1, 0, 0).toBikeStateExtended()!!
        assertEquals(BikeState.lock_state.lock_state_locked, lock.bikeState.lockState)
        assertEquals(BikeState.trip_state.trip_state_unchanged, lock.bikeState.tripState)
        assertEquals(BikeState.maintenance_state.maintenance_state_unchanged, lock.bikeState.maintenanceState)
        assertEquals(0L, lock.sentAtTimestamp)

        // Lock 3 maps to soft unlocked and trip 3 to started; the optional timestamp and lock
        // timeout are carried over as given.
        val soft = WriteBikeStateRequest(3, 3, 0, sentAtTimestamp = 1700000000L, lockTimeout = 30).toBikeStateExtended()!!
        assertEquals(BikeState.lock_state.lock_state_soft_unlocked, soft.bikeState.lockState)
        assertEquals(BikeState.trip_state.trip_state_started, soft.bikeState.tripState)
        assertEquals(1700000000L, soft.sentAtTimestamp)
        assertEquals(30, soft.lockTimeout)
    }

    @Test
    fun numbersOutsideTheEnumsGiveNoRequest() {
        // Each case puts one number outside its enum (lock 9, trip -1, maintenance 1), and the
        // conversion is expected to return null rather than throw.
        assertNull(WriteBikeStateRequest(9, 0, 0).toBikeStateExtended())
        assertNull(WriteBikeStateRequest(1, -1, 0).toBikeStateExtended())
        assertNull(WriteBikeStateRequest(1, 0, 1).toBikeStateExtended())
    }
}
