/*
 * Gson-mapped dock details, where docked is the only non-nullable field and the dock identifier is
 * a JSON integer array.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

data class DockInfo(
    @SerializedName("charger_state") val chargerState: Int?,
    @SerializedName("dock_category") val dockCategory: Int?,
    @SerializedName("dock_uid") val dockUid: List<Int>?,
    @SerializedName("docked") val docked: Int
)
