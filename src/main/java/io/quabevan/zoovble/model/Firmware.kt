/*
 * Holds a three-part firmware version, serialized under Gson field names, and answers feature and
 * update checks by handing its version array to ParserUtils comparisons.
 */
package io.quabevan.zoovble.model

import com.google.gson.annotations.SerializedName

import io.quabevan.zoovble.util.ConstantUtils
import io.quabevan.zoovble.util.ParserUtils

import java.io.Serializable

data class Firmware(
        @SerializedName("major")
        var major: Int,
        @SerializedName("minor")
        var minor: Int,
        @SerializedName("bugfix")
        var bugfix: Int
) : Serializable {
    private val version: IntArray
        get() = intArrayOf(major, minor, bugfix)

    /**
     * Version 0.0.0 counts as development firmware: it always gets trip messages and never reports
     * needing an update.
     */
    private val isDevFirmware: Boolean
        get() = major == 0 && minor == 0 && bugfix == 0

    fun needsTripMessage(): Boolean {
        return isDevFirmware || ParserUtils.isFirmwareSupOrEqual(ConstantUtils.FIRMWARE_VERSION_NEEDS_TRIP_MESSAGE,
                version)
    }

    fun needsUpdateComparedTo(newVersion: IntArray): Boolean {
        return !isDevFirmware && !ParserUtils.isFirmwareEqual(newVersion, version)
    }

    fun prettyPrintVersion(): String {
        return "$major.$minor.$bugfix"
    }
}
