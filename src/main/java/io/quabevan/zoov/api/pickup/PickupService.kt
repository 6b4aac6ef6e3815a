/*
 * Calls the pickup and entity map endpoints through two interfaces built from the shared Retrofit
 * client. The suspending calls run the raw Response through parseFifteenApiResponse and keep only
 * the payload of a success, while getDeposits returns an Rx stream. Every location first becomes a
 * query string through the private Point extension.
 */
package io.quabevan.zoov.api.pickup

import com.mapbox.geojson.Point
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.utils.api.FifteenApiResult
import io.quabevan.zoov.core.utils.api.parseFifteenApiResponse
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.network.model.recovery.Vehicle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pickups, deposits and the preferred vehicle. Locations are sent as "latitude,longitude". The
 * suspending calls give null when the backend answers with an error.
 */
object PickupService {
    private val pickupAPI: PickupAPI = RetrofitClientFactory.base.create(PickupAPI::class.java)
    private val entityMapAPI: EntityMapAPI = RetrofitClientFactory.base.create(EntityMapAPI::class.java)

    /**
     * GeoJSON keeps longitude first, so the order is swapped: longitude 2.35, latitude 48.85 gives
     * "48.85,2.35".
     */
    private fun Point.toCoordinates() = "${latitude()},${longitude()}"

    /**
     * A success with no body or no data also gives null, so null alone does not mean the call
     * failed.
     */
    suspend fun getPreferredVehicle(location: Point): Vehicle? =
        when (val result = parseFifteenApiResponse(entityMapAPI.getPreferredVehicle(location.toCoordinates()))) {
            is FifteenApiResult.Success -> result.body?.data
            is FifteenApiResult.Failure -> null
        }

    suspend fun getEntityMap(): List<Pickup>? =
        when (val result = parseFifteenApiResponse(entityMapAPI.getEntityMap())) {
            is FifteenApiResult.Success -> result.body?.data
            is FifteenApiResult.Failure -> null
        }

    /** Delivered on the main thread. */
    fun getDeposits(location: Point, availability: Pickup.Availability, tripId: String) =
        pickupAPI.getDeposits(location.toCoordinates(), availability.name.lowercase(), tripId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
