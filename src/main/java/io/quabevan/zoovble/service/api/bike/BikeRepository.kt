/*
 * Wraps the authenticated bike API with calls for a bike's key cipher, its firmware, its info and
 * its location. The Rx methods run the request on the IO scheduler and deliver results on the
 * Android main thread, so subscribers can update UI directly. setBikeInfo is a suspending call
 * that reports success as a Boolean instead.
 */
package io.quabevan.zoovble.service.api.bike

import io.quabevan.zoovble.service.api.RetrofitClientFactory
import io.quabevan.zoovble.service.api.bike.model.BikeInfo
import io.quabevan.zoovble.service.api.bike.model.FirmwareResponse
import io.quabevan.zoovble.service.api.bike.model.GetCurrentCryptBleKeyRequest
import io.quabevan.zoovble.service.api.bike.model.GetCurrentCryptBleKeyResponse
import io.quabevan.zoovble.service.api.bike.model.UpdateLocationRequest
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BikeRepository {
    private var bikeAPI = RetrofitClientFactory.getBaseRetrofit(auth = true)
        .create(BikeAPI::class.java)

    /*
    Bikes
     */

    fun getCurrentCryptBleKey(bikeId: Int, b64Iv: String) : Single<GetCurrentCryptBleKeyResponse> =
        bikeAPI.getCurrentCryptBleKey(bikeId, GetCurrentCryptBleKeyRequest(b64Iv))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * retry(2) resubscribes up to two more times on error, so there are at most three attempts
     * before the subscriber sees the failure.
     */
    fun getFirmware(bikeId: Int): Single<FirmwareResponse> =
        bikeAPI.getFirmwareUpdate(bikeId)
            .retry(2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Both a thrown error and a non-success response give false, but only the thrown error is
     * logged.
     */
    suspend fun setBikeInfo(bikeId: Int, bikeInfo: BikeInfo): Boolean =
        kotlin.runCatching { bikeAPI.setBikeInfo(bikeId, bikeInfo) }
            .mapCatching { it.isSuccessful }
            .onFailure { e ->
                ZoovLog.BIKE_AUTO_REPORT.e("setBikeInfo failed: ${e.message}")
            }
            .getOrDefault(false)

    fun setLocation(bikeId: Int, location: UpdateLocationRequest): Completable =
        bikeAPI.setLocation(bikeId, location)
            .retry(2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
