/*
 * Gson-mapped issue record whose id defaults to null and is the only field with a default value.
 */
package io.quabevan.zoov.api.bike.model

import com.google.gson.annotations.SerializedName

data class Issue(
    @SerializedName("id") val id: String? = null,
    @SerializedName("created_by") val createdBy: String?,
    @SerializedName("label") val label: String,
    @SerializedName("tags") val tags: List<String>?,
    @SerializedName("severity") val severity: Int
) {
    /**
     * The severity field is a plain Int, so compare it against value, since nothing here converts
     * it to this enum.
     */
    enum class Severity(val value: Int) {
        SEVERITY_NOT_SET(0x00),
        LOW(0x01),
        MEDIUM(0x02),
        HIGH(0x03)
    }
}
