package io.quabevan.zoov.network.model.rentals

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A rental (leasing contract) handed between features. */
data class Rental(
    @SerializedName("id") val id: String,
) : Serializable
