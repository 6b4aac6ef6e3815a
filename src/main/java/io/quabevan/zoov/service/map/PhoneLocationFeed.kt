/*
 * Registers itself on the lifecycle. On each resume, if fine location is granted, it pushes the
 * last known fix of each enabled provider, GPS then network. It then requests updates from those
 * providers on the main looper. On pause it removes every request. All providers feed the same
 * LiveData, so the most recent fix wins.
 */
package io.quabevan.zoov.service.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mapbox.geojson.Point
import io.quabevan.zoov.viewmodel.LocationData
import io.quabevan.zoov.viewmodel.MainViewModel

/**
 * Feeds the phone's position from Android's location services into liveDataLocation while the
 * lifecycle is resumed. Nothing is requested without the location permission.
 */
class PhoneLocationFeed(
    private val context: Context,
    lifecycle: Lifecycle,
    private val viewModel: MainViewModel,
) : LifecycleObserver, LocationListener {
    /**
     * Taken once from the context and used for every resume and pause.
     */
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * After this registration, the lifecycle drives onResume and onPause.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun onLocationChanged(location: Location) {
        // Points are built as longitude, latitude. setValue requires the main thread, which holds
        // because updates are delivered on the main looper.
        viewModel.liveDataLocation.value = LocationData(Point.fromLngLat(location.longitude, location.latitude))
    }

    @SuppressLint("MissingPermission")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Without the permission, nothing is requested until the next resume.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        // Disabled providers are skipped. If none is enabled, no updates arrive.
        PROVIDERS.filter { locationManager.isProviderEnabled(it) }.forEach { provider ->
            locationManager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
            // Requests a fix at most every 5000 ms with no minimum distance, so a stationary phone
            // still reports.
            locationManager.requestLocationUpdates(provider, 5000L, 0f, this, Looper.getMainLooper())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Removes the requests for every provider in one call. The next resume registers them
        // again.
        locationManager.removeUpdates(this)
    }

    companion object {
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
