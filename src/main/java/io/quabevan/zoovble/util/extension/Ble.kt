/*
 * Converts decoded bike messages into the app's bike model and API types. BikeData.toBikeInfo and
 * BikeData.toBikeStateRequest are the entry points. They walk the nested message tree and hand
 * each sub-message to a small mapper; for example, bike_state_meta feeds state, location, stack
 * and dock info. hasBikeInfoComplete checks that the pieces a report needs are present. toBikeInfo
 * clears BikeData.autodiagnostic, so hasBikeInfoComplete returns false after it until new
 * diagnostics are stored.
 */
package io.quabevan.zoovble.util.extension

import b2pp.B2Pp
import b2pp.ctrl.Ctrl
import b2pp.info.Info
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.model.bike.BikeLocation
import io.quabevan.zoovble.model.bike.BikeState
import io.quabevan.zoovble.model.bike.BikeStateExtended
import io.quabevan.zoovble.model.bike.BikeStateRequest
import io.quabevan.zoovble.model.bike.DockInfo
import io.quabevan.zoovble.model.bike.Sources
import io.quabevan.zoovble.model.bike.StackInfo
import io.quabevan.zoovble.model.bike.TripTimeStamps
import io.quabevan.zoovble.service.api.bike.model.BikeInfo
import io.quabevan.zoovble.service.b2pp.B2ppHelper
import io.quabevan.zoovble.util.log.ZoovLog
import kotlin.math.roundToInt

/**
 * Serialises the message back to bytes and passes them, with its channel message case, to the
 * helper that formats them.
 */
fun B2Pp.B2pp_message.prettyPrint(): String? =
    B2ppHelper.prettyPrintB2ppByte(toByteArray(), channelMsgCase)

/**
 * Checks the fields in this order and stops at the first missing one, logging which it was. Only
 * these four are checked, so other BikeData fields may still be null when this returns true.
 */
fun BikeData.hasBikeInfoComplete(): Boolean {
    if (bikeStateMeta == null) {
        ZoovLog.BIKE_AUTO_REPORT.i("hasBikeInfoComplete bikeStateMeta is null")
        return false
    }
    if (autodiagnostic == null) {
        ZoovLog.BIKE_AUTO_REPORT.i("hasBikeInfoComplete autodiagnostic is null")
        return false
    }
    if (batteryCommunity == null) {
        ZoovLog.BIKE_AUTO_REPORT.i("hasBikeInfoComplete batteryCommunity is null")
        return false
    }
    if (batteryCommunity?.stateOfCharge == null) {
        ZoovLog.BIKE_AUTO_REPORT.i("hasBikeInfoComplete stateOfCharge is null")
        return false
    }

    return true
}

/**
 * Returns the battery community computed value.
 * The state of charge is rescaled so that a reading of [currentStateOfCharge] becomes zero; results below zero are clamped to zero.
 *
 * @param currentStateOfCharge The current state of charge saved in the phone. If null, the default minimum value 20% is assumed.
 */
fun Info.battery.getBatteryCommunityComputed(currentStateOfCharge: Int?): Int {
    val currentSoc = currentStateOfCharge?.toFloat() ?: 20f
    // The factor equals 100 / (100 - currentSoc), which maps a reading of 100 to 100. With the
    // default of 20 the factor is 1.25, so a reading of 60 gives (60 - 20) * 1.25 = 50. A reading
    // of 10 gives -12.5, which rounds and is then clamped to 0.
    val factor = 1 + currentSoc / (100 - currentSoc)
    return ((stateOfCharge - currentSoc) * factor).roundToInt().coerceAtLeast(0)
}

/**
 * Coordinates go longitude first, then latitude, in a location typed "Point".
 */
fun Info.location.toLocation(): BikeLocation =
    BikeLocation("Point", listOf(longitude, latitude), gpsTimestamp)

/**
 * Kotlin bytes are signed; masking with 0xFF maps them to 0..255, so -1 becomes 255.
 */
fun Byte.toPositiveInt(): Int = toInt() and 0xFF

fun List<Byte>.toPositiveIntList(): List<Int> =
    map { it.toPositiveInt() }

/**
 * The dock UID bytes are widened to unsigned ints, so a 0xFF byte is reported as 255 rather than
 * -1.
 */
fun Info.dock.toDockInfo(): DockInfo =
    DockInfo(
        dockCategory = dockCategoryValue,
        docked = dockedValue,
        dockUid = dockUid.toByteArray().toList().toPositiveIntList(),
        chargerState = chargerStateValue
    )

fun bikestate.BikeState.trip_timestamps.toTripTimeStamps(): TripTimeStamps =
    TripTimeStamps(lastStart, lastEnd)

fun bikestate.BikeState.bike_state.toBikeState(): BikeState =
    BikeState(tripStateValue, maintenanceStateValue, lockStateValue)

fun bikestate.BikeState.bike_state_sources.toSources(): Sources =
    Sources(
        lockValue, lockTimestamp,
        maintenanceValue, maintenanceTimestamp,
        tripValue, tripTimestamp
    )

fun bikestate.BikeState.bike_state_extended.toBikeStateExtended(): BikeStateExtended =
    BikeStateExtended(
        lockTimeout,
        errorValue,
        bikeState.toBikeState(),
        tripTimestamps.toTripTimeStamps(),
        sentAtTimestamp,
        lastChangeTimestamp,
        sourceValue,
        sources.toSources()
    )

/**
 * Both stack fields map IN_STACK to 0, NOT_IN_STACK to 1, and unknown or unrecognised values to
 * null. Each when lists every enum constant, so a new constant makes this stop compiling until it
 * is mapped.
 */
fun Info.stack.toStackInfo(): StackInfo =
    StackInfo(
        stacked = when (inStack) {
            Info.in_stack.UNKNOWN_IN_STACK -> null
            Info.in_stack.IN_STACK -> 0
            Info.in_stack.NOT_IN_STACK -> 1
            Info.in_stack.UNRECOGNIZED -> null
        },
        nextBikeStacked = when (stackNextBike) {
            Info.in_stack.UNKNOWN_IN_STACK -> null
            Info.in_stack.IN_STACK -> 0
            Info.in_stack.NOT_IN_STACK -> 1
            Info.in_stack.UNRECOGNIZED -> null
        },
        previousProductSn = previousProduct.serialNumber,
        previousProductCategory = previousProduct.categoryValue,
        firstOfStackSn = firstOfStack.serialNumber,
        firstOfStackProductCategory = firstOfStack.categoryValue,
        rankInStack = rankInStack
    )

fun Info.autodiagnostic.toBikeInfoAutodiagnostic(): BikeInfo.Autodiagnostic =
    BikeInfo.Autodiagnostic(
        id = id,
        flagLow = flagLow,
        flagHigh = flagHigh
    )

/**
 * serialNumber is read as an unsigned 32-bit value and widened to Long, so -1 is reported as
 * 4294967295. lastUpdated is always a default-constructed value here.
 */
fun Info.battery.toBikeInfoBattery(): BikeInfo.Battery = BikeInfo.Battery(
    stateOfCharge = stateOfCharge,
    stateOfChargeEstimated = stateOfChargeEstimated,
    stateOfChargeFromBattery = stateOfChargeFromBattery,
    serialNumber = serialNumber.toUInt().toLong(),
    stateOfHealth = stateOfHealth,
    manufacturerId = manufacturerId.number,
    status = status.number,
    lastUpdated = BikeInfo.LastUpdated(),
    firmwareVersion = BikeInfo.FirmwareVersion(
        versionMajor = firmwareMajor,
        versionMinor = firmwareMinor,
        versionBugfix = firmwareBugfix,
    ),
    manufacturingDate = manufacturingDate,
    hardwareRevision = hardwareRevision,
    category = category
)

/**
 * Builds a full request from the meta message's nested parts; the serial number comes from the
 * caller.
 */
fun Info.bike_state_meta.toBikeStateRequest(serialNumber: Int): BikeStateRequest =
    BikeStateRequest(
        serialNumber = serialNumber,
        stateOfCharge = batteryCommunity.stateOfCharge,
        bikeStateExtended = bikeStateExtended.toBikeStateExtended(),
        location = location.toLocation(),
        stackInfo = location.stack.toStackInfo(),
        dockInfo = location.dock.toDockInfo(),
        lastErrorCode = animate.lastPlayedCodeValue,
        lastErrorTimestamp = animate.lastPlayedTimestamp,
    )

fun Ctrl.board.toBikeInfoBoard(): BikeInfo.Project.Board =
    BikeInfo.Project.Board(
        hwRevId = hwRevId,
        serialId = serialId,
        type = type.number
    )

fun Ctrl.project.toBikeInfoProject(): BikeInfo.Project =
    BikeInfo.Project(
        boards = boardsList.map { it.toBikeInfoBoard() },
        type = type.number,
        buildMajor = buildMajor,
        buildMinor = buildMinor,
        buildBugfix = buildBugfix
    )

/**
 * Prefers the full meta-based request. If the meta is missing, it falls back to a request carrying
 * only the serial number and extended state. It returns null when neither is present.
 */
fun BikeData.toBikeStateRequest(): BikeStateRequest? =
    bikeStateMeta?.toBikeStateRequest(serialNumber)
        ?: bikeStateExtended?.toBikeStateExtended()?.let {
            BikeStateRequest(
                serialNumber = serialNumber,
                bikeStateExtended = it,
            )
        }

/**
 * Builds the report with every optional part mapped only if present. Calling it a second time
 * yields no autodiagnostics, because the first call cleared them.
 */
fun BikeData.toBikeInfo(serialNumber: Int): BikeInfo {
    val bikeState = bikeStateMeta?.toBikeStateRequest(serialNumber)
    // An empty diagnostics list is turned into null, so the report never carries an empty list.
    val autodiagnosticList = autodiagnostic
        ?.notEmpty()
        ?.map { it.toBikeInfoAutodiagnostic() }
    return BikeInfo(
        bikeStateMeta = bikeState,
        assistCutoffSoc = assistCutoffSoc,
        autoDiagnostics = autodiagnosticList,
        batteryBackup = batteryBackup?.toBikeInfoBattery(),
        batteryUser = batteryUser?.toBikeInfoBattery(),
        batteryCommunity = batteryCommunity?.toBikeInfoBattery(),
        os = os?.number,
        product = product?.number,
        projects = project?.map { it.toBikeInfoProject() },
        versionMajor = firmwareVersion?.major,
        versionMinor = firmwareVersion?.minor,
        versionBugfix = firmwareVersion?.bugfix,
    ).also {
        // Autodiagnostic data is cleared once it has been put into the report
        this.autodiagnostic = null
    }
}
