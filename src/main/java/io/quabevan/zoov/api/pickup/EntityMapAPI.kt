/*
 * Retrofit suspend declarations that return the raw Response, so the caller can tell an error
 * status from a success before opening the "data" envelope.
 */
package io.quabevan.zoov.api.pickup

import io.quabevan.zoov.core.api._base.BaseApiResponse
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.network.model.recovery.Vehicle
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The map content that is polled from coroutines: every entity, and the vehicle to suggest. */
interface EntityMapAPI {
    @GET("trips/entity-map")
    suspend fun getEntityMap(): Response<BaseApiResponse<List<Pickup>>>

    /**
     * The caller formats coordinates as one string.
     */
    @GET("vehicles/preferred")
    suspend fun getPreferredVehicle(@Query("coordinates") coordinates: String): Response<BaseApiResponse<Vehicle>>
}
