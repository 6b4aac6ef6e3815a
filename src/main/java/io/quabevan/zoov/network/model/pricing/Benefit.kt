package io.quabevan.zoov.network.model.pricing

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A benefit (offer granted to the user) handed between features. */
data class Benefit(
    @SerializedName("id") val id: String,
) : Serializable
