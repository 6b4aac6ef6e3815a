/*
 * Sends the device's position to the backend as the location of one bike, about once a minute.
 * start registers a callback with the fused location client. Each batch the callback receives is
 * reduced to its newest fix, which is rounded and posted through BikeRepository.setLocation under
 * bikeSerialNumber. stop must unregister the same callback instance that start registered.
 */
package io.quabevan.zoovble.service.bike

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import io.quabevan.zoovble.service.api.bike.BikeRepository
import io.quabevan.zoovble.service.api.bike.model.UpdateLocationRequest
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.rxkotlin.subscribeBy
import kotlin.math.roundToInt

class LocationReport(
    private val fusedLocationClient: FusedLocationProviderClient,
    private val bikeSerialNumber: Int
) {

    companion object {
        /**
         * One minute in milliseconds. It is used as both the desired and the minimum update
         * interval, so fixes are not delivered more often than once a minute.
         */
        private const val SEND_LOCATION_UPDATE_DELAY = 1000L * 60L
    }

    private val locationCallback =
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Only the newest fix in the batch is reported; earlier ones are dropped.
                val location = locationResult.locations.last()
                updateBikeLocation(location)
            }
        }

    private fun locationToPoint(location: Location): List<Double> {
        // Limit precision to 6 digits after the decimal point
        val roundedLongitude = location.longitude.times(1e6).roundToInt() / 1e6
        val roundedLatitude = location.latitude.times(1e6).roundToInt() / 1e6
        return listOf(roundedLongitude, roundedLatitude)
    }

    @SuppressLint("CheckResult")
    private fun updateBikeLocation(location: Location) {
        // Location.time is in milliseconds and the request carries whole seconds, so 123456
        // becomes 123.
        val timestamp: Long = location.time / 1000
        val bikeRequest =
            UpdateLocationRequest(
                type = 2,
                location =
                UpdateLocationRequest.Point(
                    coordinates = locationToPoint(location),
                    lastUpdated = UpdateLocationRequest.Point.LastUpdated(timestamp)
                )
            )

        // The result is only logged, and nothing retries a failed update.
        BikeRepository.setLocation(bikeSerialNumber, bikeRequest).subscribeBy(
            onError = {
                ZoovLog.LOCATION.w("Current location updated: Error: ")
            },
            onComplete = {
                ZoovLog.LOCATION.i("Current location updated")
            }
        )
    }

    @SuppressLint("MissingPermission")
    fun start() {
        ZoovLog.LOCATION.i("Start location report")
        val locationRequest =
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, SEND_LOCATION_UPDATE_DELAY)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(SEND_LOCATION_UPDATE_DELAY)
                .build()
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    fun stop() {
        ZoovLog.LOCATION.i("Stop location report")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
