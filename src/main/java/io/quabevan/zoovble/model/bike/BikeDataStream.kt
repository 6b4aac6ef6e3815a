/*
 * Mirrors a bike data JSON object for Gson, reusing the BikeInfo autodiagnostic, battery and
 * project types so their nested objects map the same way here.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName
import io.quabevan.zoovble.service.api.bike.model.BikeInfo

/**
 * Every property is nullable and defaults to null, so Kotlin can build an empty instance, and any
 * key absent from the JSON stays null rather than failing.
 */
data class BikeDataStream(
    @SerializedName("assist_cutoff_soc")
    val assistCutoffSoc: Int? = null,
    @SerializedName("auto_diagnostics")
    val autoDiagnostics: List<BikeInfo.Autodiagnostic>? = null,
    @SerializedName("battery_user")
    val batteryUser: BikeInfo.Battery? = null,
    @SerializedName("battery_community")
    val batteryCommunity: BikeInfo.Battery? = null,
    @SerializedName("os")
    val os: Int? = null,
    @SerializedName("product")
    val product: Int? = null,
    @SerializedName("projects")
    val projects: List<BikeInfo.Project>? = null,
    @SerializedName("version_major")
    val versionMajor: Int? = null,
    @SerializedName("version_minor")
    val versionMinor: Int? = null,
    @SerializedName("version_bugfix")
    val versionBugfix: Int? = null,
    @SerializedName("serial_number")
    val serialNumber: Int? = null,
    @SerializedName("stacked")
    val stacked: Boolean? = null,
    @SerializedName("is_connected")
    val isConnected: Boolean? = null,
    @SerializedName("speed")
    val speed: Int? = null,
)
