/*
 * Describes a bike's status report as Gson-mapped Kotlin data classes, where each JSON key is
 * bound through SerializedName on the backing field. BikeInfo holds the top-level values and nests
 * Battery, Project and Autodiagnostic records, and Battery in turn nests LastUpdated and
 * FirmwareVersion. It also carries a BikeStateRequest under bike_state_meta.
 */
package io.quabevan.zoovble.service.api.bike.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoovble.model.bike.BikeStateRequest

/**
 * Every property is nullable with a null default, so an absent key stays null. The all-default
 * parameters also give Kotlin a no-argument constructor for Gson to call. The top-level version
 * triple sits beside the per-battery FirmwareVersion and the per-project build numbers, and the
 * code does not link them.
 */
data class BikeInfo(

    @field:SerializedName("assist_cutoff_soc")
    val assistCutoffSoc: Int? = null,

    @field:SerializedName("auto_diagnostics")
    val autoDiagnostics: List<Autodiagnostic>? = null,

    @field:SerializedName("battery_backup")
    val batteryBackup: Battery? = null,

    @field:SerializedName("battery_user")
    val batteryUser: Battery? = null,

    @field:SerializedName("battery_community")
    val batteryCommunity: Battery? = null,

    @field:SerializedName("os")
    val os: Int? = null,

    @field:SerializedName("product")
    val product: Int? = null,

    @field:SerializedName("projects")
    val projects: List<Project>? = null,

    @field:SerializedName("version_major")
    val versionMajor: Int? = null,

    @field:SerializedName("version_minor")
    val versionMinor: Int? = null,

    @field:SerializedName("version_bugfix")
    val versionBugfix: Int? = null,

    @field:SerializedName("bike_state_meta")
    val bikeStateMeta: BikeStateRequest? = null
) {
    /**
     * Unlike the other classes, every field here is non-null with no default, so Kotlin emits no
     * no-argument constructor for Gson to use.
     */
    data class Battery(

        @field:SerializedName("state_of_charge")
        val stateOfCharge: Int,

        @field:SerializedName("state_of_charge_estimated")
        val stateOfChargeEstimated: Int,

        @field:SerializedName("state_of_charge_from_battery")
        val stateOfChargeFromBattery: Int,

        @field:SerializedName("serial_number")
        val serialNumber: Long,

        @field:SerializedName("state_of_health")
        val stateOfHealth: Int,

        @field:SerializedName("manufacturer_id")
        val manufacturerId: Int,

        @field:SerializedName("status")
        val status: Int,

        @field:SerializedName("last_updated")
        val lastUpdated: LastUpdated,

        @field:SerializedName("firmware_version")
        val firmwareVersion: FirmwareVersion,

        @field:SerializedName("manufacturing_date")
        val manufacturingDate: Int,

        @field:SerializedName("hardware_revision")
        val hardwareRevision: Int,

        @field:SerializedName("category")
        val category: Int
    )

    /**
     * Project nests Board as a list of records, so one project can describe several boards.
     */
    data class Project(
        @field:SerializedName("boards")
        val boards: List<Board>? = null,
        @field:SerializedName("type")
        val type: Int? = null,
        @field:SerializedName("build_major")
        val buildMajor: Int? = null,
        @field:SerializedName("build_minor")
        val buildMinor: Int? = null,
        @field:SerializedName("build_bugfix")
        val buildBugfix: Int? = null
    ) {
        data class Board(
            @field:SerializedName("hw_rev_id")
            val hwRevId: Int? = null,
            @field:SerializedName("serial_id")
            val serialId: Int? = null,
            @field:SerializedName("type")
            val type: Int? = null
        )
    }

    /**
     * All defaults give a no-argument constructor, so a LastUpdated built from JSON that lacks
     * source keeps 2 instead of null.
     */
    data class LastUpdated(
        @field:SerializedName("source")
        val source: Int? = 2
    )

    /**
     * Has the same major, minor and bugfix layout as BikeInfo's top-level version, but with
     * non-null fields.
     */
    data class FirmwareVersion(
        @field:SerializedName("version_major")
        val versionMajor: Int,

        @field:SerializedName("version_minor")
        val versionMinor: Int,

        @field:SerializedName("version_bugfix")
        val versionBugfix: Int
    )

    /**
     * Each entry pairs an id with two separate integer flag fields, low and high.
     */
    data class Autodiagnostic(

        @field:SerializedName("id")
        val id: Int,

        @field:SerializedName("flag_low")
        val flagLow: Int,

        @field:SerializedName("flag_high")
        val flagHigh: Int
    )
}
