/*
 * Checks the extension functions that turn the bike's protobuf reports into backend request
 * models. One Info.bike_state_meta fixture combines a bike_state_extended, a community battery, a
 * location with stack and dock data, and an animate record; it feeds the state request. A BikeData
 * built around the same pieces feeds the bike info and the completeness checks. The battery
 * fixture alone is also used for the rescaled community charge.
 */
package io.quabevan.zoovble.util.extension

import b2pp.ctrl.Ctrl
import b2pp.info.Info
import bikestate.BikeState
import com.google.protobuf.ByteString
import io.quabevan.zoovble.model.Firmware
import io.quabevan.zoovble.model.bike.BikeData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Conversions of what the bike reports into the backend models. */
class BleTest {
    /**
     * Lock 1 and trip 3 are set as raw values and maintenance is left unset, so it must surface as
     * 0. Each timestamp has its own value, so a swapped field would show.
     */
    private val extended = BikeState.bike_state_extended.newBuilder()
        .setBikeState(BikeState.bike_state.newBuilder().setLockStateValue(1).setTripStateValue(3))
        .setLockTimeout(30).setSentAtTimestamp(1700000000L).setLastChangeTimestamp(1700000001L)
        .setTripTimestamps(BikeState.trip_timestamps.newBuilder().setLastStart(10).setLastEnd(20))
        .setSources(BikeState.bike_state_sources.newBuilder().setLockTimestamp(5L).setTripTimestamp(6L))
        .build()
    /**
     * Charge 60 and estimate 58 differ, so a swap would be caught. Serial -1 has all 32 bits set
     * and feeds the unsigned check further down.
     */
    private val battery = Info.battery.newBuilder().setStateOfCharge(60).setStateOfChargeEstimated(58)
        .setSerialNumber(-1).setFirmwareMajor(2).setFirmwareMinor(1).setCategory(4).build()
    private val meta = Info.bike_state_meta.newBuilder()
        .setBatteryCommunity(battery)
        .setBikeStateExtended(extended)
        .setLocation(
            Info.location.newBuilder().setLongitude(2.35).setLatitude(48.85).setGpsTimestamp(1700000002L)
                .setStack(
                    Info.stack.newBuilder().setInStack(Info.in_stack.NOT_IN_STACK).setStackNextBike(Info.in_stack.IN_STACK)
                        .setPreviousProduct(Info.stack_product.newBuilder().setSerialNumber(11))
                        .setFirstOfStack(Info.stack_product.newBuilder().setSerialNumber(12)).setRankInStack(3)
                )
                .setDock(Info.dock.newBuilder().setDockUid(ByteString.copyFrom(byteArrayOf(1, 0xFF.toByte()))))
        )
        .setAnimate(Info.animate.newBuilder().setLastPlayedCodeValue(7).setLastPlayedTimestamp(99))
        .build()

    @Test
    fun bikeStateMetaBecomesTheStateRequest() {
        // The serial is passed in, not read from the message, and the state of charge comes from
        // the community battery.
        val request = meta.toBikeStateRequest(1234)
        assertEquals(1234, request.serialNumber)
        assertEquals(60, request.stateOfCharge)
        // Coordinates are longitude first, then latitude, as in GeoJSON.
        assertEquals(listOf(2.35, 48.85), request.location!!.coordinates)
        assertEquals(1700000002L, request.location!!.lastUpdated)
        val stack = request.stackInfo!!
        assertEquals(1, stack.stacked)
        assertEquals(0, stack.nextBikeStacked)
        assertEquals(listOf(11, 12, 3), listOf(stack.previousProductSn, stack.firstOfStackSn, stack.rankInStack))
        // The dock uid byte 0xFF must come out as 255, not -1, when the uid becomes a list of
        // ints.
        assertEquals(listOf(1, 255), request.dockInfo!!.dockUid)
        // The last played animation code and its time are reported as the last error code and
        // timestamp.
        assertEquals(7, request.lastErrorCode)
        assertEquals(99, request.lastErrorTimestamp)
        with(request.bikeStateExtended) {
            // The unset maintenance state reads as 0.
            assertEquals(listOf(1, 3, 0), listOf(bikeState.lockState, bikeState.tripState, bikeState.maintenanceState))
            assertEquals(listOf(10, 20), listOf(tripTimestamps.lastStart, tripTimestamps.lastEnd))
            assertEquals(listOf(30L, 1700000000L, 1700000001L, 5L, 6L),
                listOf(lockTimeout.toLong(), sentAtTimestamp, lastChangeTimestamp, sources.lockTimestamp, sources.tripTimestamp))
        }
        // Unknown stack answers leave the neighbour unset.
        assertNull(Info.stack.getDefaultInstance().toStackInfo().stacked)
    }

    @Test
    fun bikeDataBecomesBikeInfoAndClearsAutodiagnostics() {
        // Every part that toBikeInfo reads is filled, including one autodiagnostic entry, so each
        // mapping can be checked.
        val data = BikeData(
            serialNumber = 1234, firmwareVersion = Firmware(1, 4, 2),
            project = listOf(Ctrl.project.newBuilder().setBuildMajor(3).addBoards(Ctrl.board.newBuilder().setSerialId(8)).build()),
            batteryCommunity = battery, bikeStateMeta = meta,
            autodiagnostic = listOf(Info.autodiagnostic.newBuilder().setId(4).setFlagLow(1).setFlagHigh(2).build()),
        )
        val info = data.toBikeInfo(1234)
        assertEquals(listOf(4, 1, 2), info.autoDiagnostics!!.single().run { listOf(id, flagLow, flagHigh) })
        assertEquals(listOf(1, 4, 2), listOf(info.versionMajor, info.versionMinor, info.versionBugfix))
        assertEquals(8, info.projects!!.single().boards!!.single().serialId)
        assertEquals(3, info.projects!!.single().buildMajor)
        // The nested state meta takes the serial passed to toBikeInfo.
        assertEquals(1234, info.bikeStateMeta!!.serialNumber)
        with(info.batteryCommunity!!) {
            assertEquals(listOf(60, 58), listOf(stateOfCharge, stateOfChargeEstimated))
            assertEquals(4294967295L, serialNumber) // unsigned 32-bit serial
            assertEquals(2, firmwareVersion.versionMajor)
            assertEquals(4, category)
        }
        // The first toBikeInfo call is expected to clear data.autodiagnostic, so a second call
        // reports none. An empty list also gives null rather than an empty list.
        assertNull(data.autodiagnostic)
        assertNull(data.toBikeInfo(1234).autoDiagnostics)
        assertNull(data.copy(autodiagnostic = emptyList()).toBikeInfo(1234).autoDiagnostics)
    }

    @Test
    fun reportNeedsCompleteDataAndFallsBackToTheExtendedState() {
        // Completeness needs the state meta, the autodiagnostics (an empty list counts) and the
        // community battery. Dropping any one of them makes it false.
        val complete = BikeData(1234, bikeStateMeta = meta, autodiagnostic = emptyList(), batteryCommunity = battery)
        assertTrue(complete.hasBikeInfoComplete())
        assertFalse(complete.copy(bikeStateMeta = null).hasBikeInfoComplete())
        assertFalse(complete.copy(autodiagnostic = null).hasBikeInfoComplete())
        assertFalse(complete.copy(batteryCommunity = null).hasBikeInfoComplete())

        // When meta is present, the request is built from it, as the error code 7 shows.
        assertEquals(7, complete.toBikeStateRequest()!!.lastErrorCode)
        // Without meta, the deprecated bikeStateExtended field alone still gives a request with
        // the serial and the state but no location. With neither, the result is null.
        @Suppress("DEPRECATION")
        val fallback = BikeData(1234, bikeStateExtended = extended).toBikeStateRequest()!!
        assertEquals(1234, fallback.serialNumber)
        assertEquals(3, fallback.bikeStateExtended.bikeState.tripState)
        assertNull(fallback.location)
        assertNull(BikeData(1234).toBikeStateRequest())
    }

    @Test
    fun communityBatteryIsRescaledAboveTheCutoff() {
        // Cutoff 50 turns 60 into 20, which fits (60 - 50) * 100 / (100 - 50). A charge below the
        // default cutoff comes out as 0 rather than a negative number.
        assertEquals(50, battery.getBatteryCommunityComputed(null))
        assertEquals(0, battery.toBuilder().setStateOfCharge(10).build().getBatteryCommunityComputed(null))
        assertEquals(20, battery.getBatteryCommunityComputed(50))
    }
}
