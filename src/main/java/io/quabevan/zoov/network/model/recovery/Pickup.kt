/*
 * Holds pickups as Gson reads them and converts a list of them into UI models by product type.
 */
package io.quabevan.zoov.network.model.recovery

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.core.model.PickupUI
import io.quabevan.zoov.core.model.StationUI
import java.io.Serializable

/** A place on the map where a vehicle can be taken or left: a station (stack) or a free bike. */
data class Pickup(
    @SerializedName("id") val id: String,
    @SerializedName("product_type") val productType: ProductType? = null,
    @SerializedName("num_vehicles_available") val numVehiclesAvailable: Int? = null,
) : Serializable {
    /**
     * An unlisted product type reads as null.
     */
    enum class ProductType {
        @SerializedName("bike") BIKE,
        @SerializedName("stack") STACK,
    }

    /** The offer a pickup serves; sent to the backend by its lowercase name. */
    enum class Availability { SHARING }
}

/** Stations become [StationUI]; other entities stay plain [PickupUI]. */
fun List<Pickup>?.toPickupUI(): List<PickupUI>? = this?.map {
    // Only STACK becomes StationUI, taking numVehiclesAvailable even when it is null. BIKE and a
    // null type give PickupUI, and a null list returns null rather than an empty list.
    if (it.productType == Pickup.ProductType.STACK) StationUI(it, it.numVehiclesAvailable) else PickupUI(it)
}
