/*
 * Declares the bike endpoints, each keyed by bikeId in the path. The Rx methods signal an
 * HttpException for a non-2xx status. The suspend setBikeInfo returns the raw Response instead, so
 * its callers must check the status themselves.
 */
package io.quabevan.zoovble.service.api.bike

import io.quabevan.zoovble.service.api.bike.model.BikeInfo
import io.quabevan.zoovble.service.api.bike.model.FirmwareResponse
import io.quabevan.zoovble.service.api.bike.model.GetCurrentCryptBleKeyRequest
import io.quabevan.zoovble.service.api.bike.model.GetCurrentCryptBleKeyResponse
import io.quabevan.zoovble.service.api.bike.model.UpdateLocationRequest
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface BikeAPI {

    /**
     * A POST rather than a GET, because the request carries a body.
     */
    @POST("bikes/{bikeId}/crypt_key")
    fun getCurrentCryptBleKey(
        @Path("bikeId") bikeId: Int,
        @Body body: GetCurrentCryptBleKeyRequest
    ): Single<GetCurrentCryptBleKeyResponse>

    /**
     * Completes with the parsed FirmwareResponse; a non-2xx status arrives as an error.
     */
    @GET("bikes/{bikeId}/firmware")
    fun getFirmwareUpdate(@Path("bikeId") bikeId: Int): Single<FirmwareResponse>

    /**
     * Response<Unit> does not throw on a non-2xx status, so callers must check isSuccessful.
     */
    @POST("bikes/{bikeId}/info")
    suspend fun setBikeInfo(@Path("bikeId") bikeId: Int, @Body bikeInfo: BikeInfo): Response<Unit>

    /**
     * A Completable, so no response body is parsed and only success or failure is reported.
     */
    @POST("bikes/{bikeId}/location")
    fun setLocation(@Path("bikeId") bikeId: Int, @Body location: UpdateLocationRequest): Completable
}
