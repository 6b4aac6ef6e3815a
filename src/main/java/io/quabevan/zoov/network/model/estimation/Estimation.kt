package io.quabevan.zoov.network.model.estimation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A price estimation of a trip, made before the bike is chosen. */
data class Estimation(
    @SerializedName("id") val id: String,
) : Serializable
