package io.quabevan.zoov.network.model.recovery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A trip in progress. */
data class Trip(
    @SerializedName("id") val id: String,
) : Serializable
