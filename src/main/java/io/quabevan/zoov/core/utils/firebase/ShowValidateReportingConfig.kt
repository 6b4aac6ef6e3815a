/*
 * Two nullable flags that Gson fills from the json keys named in the annotations; absent keys stay
 * null.
 */
package io.quabevan.zoov.core.utils.firebase

import com.google.gson.annotations.SerializedName

data class ShowValidateReportingConfig constructor(
    @SerializedName("trigger_flow_if_trip_duration_lower_than_2_min")
    val activeTrip2min: Boolean?,
    @SerializedName("trigger_flow_on_brake_issue")
    val brakeCondition: Boolean?
)
