/*
 * Describes one firmware build read from JSON: a major.minor.bugfix version, a binary link, an
 * optional scope and a bike version id.
 */
package io.quabevan.zoovble.model.firmware

import com.google.gson.annotations.SerializedName

data class BikeFirmware(
        @SerializedName("id")
        val id: Int,

        @SerializedName("major")
        val major: Int,

        @SerializedName("minor")
        val minor: Int,

        @SerializedName("bugfix")
        val bugfix: Int,

        @SerializedName("binary_link")
        val url: String,

        @SerializedName("scope")
        val scope: String? = null,

        @SerializedName("bike_version_id")
        val bikeVersion: Int = 0
) {
    /**
     * Returns the version parts in major, minor, bugfix order.
     */
    fun getFirmwareVersionArray(): IntArray {
        return intArrayOf(major, minor, bugfix)
    }


    /**
     * For example, major 2, minor 5 and bugfix 1 give "2.5.1".
     */
    fun prettyPrintVersion(): String {
        return "$major.$minor.$bugfix"
    }
}
