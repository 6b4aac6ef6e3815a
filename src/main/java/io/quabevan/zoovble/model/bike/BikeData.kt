/*
 * Holds one bike's state as a single record covering serial number, connection, firmware, motion,
 * lock, batteries, location and firmware-update progress, typed with the imported b2pp and
 * bikestate classes; each field starts at zero, false or null.
 */
package io.quabevan.zoovble.model.bike

import b2pp.ctrl.Ctrl
import b2pp.info.Info
import b2pp.parameter.Parameter

import bikestate.BikeState

import io.quabevan.zoovble.model.Firmware
import io.quabevan.zoovble.model.firmware.BikeFirmware

/**
 * stack and bikeStateMeta are val, so a new value for either needs copy(); equals, hashCode and
 * copy use every constructor property, so two instances are equal only when all fields match.
 */
data class BikeData(
    var serialNumber: Int = 0,
    var isConnected: Boolean = false,
    var firmwareVersion: Firmware? = null,
    var bikeState: BikeState.bike_state? = null,
    var speed: Int = 0,
    var lockStatus: Parameter.locked_status? = null,
    val stack: Info.in_stack? = null,
    var os: Ctrl.os? = null,
    var project: List<Ctrl.project>? = null,
    var product: Ctrl.product? = null,
    var assistCutoffSoc: Int? = null,
    var autodiagnostic: List<Info.autodiagnostic>? = null,
    var location: Info.location? = null,
    var batteryCommunity: Info.battery? = null,
    var batteryUser: Info.battery? = null,
    var batteryBackup: Info.battery? = null,
    var otaStatus: OtaStatus? = null,
    var otaUploadVersion: BikeFirmware? = null,
    var otaUploadStartMillis: Long? = null,
    @Deprecated("Use bikeStateMeta instead")
    var bikeStateExtended: BikeState.bike_state_extended? = null,
    val bikeStateMeta: Info.bike_state_meta? = null
)
