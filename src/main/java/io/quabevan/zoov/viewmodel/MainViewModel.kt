/*
 * Holds state shared by MainActivity's screens. Every field is a public mutable holder with no
 * validation, so any code holding the instance can both read and write it. LiveData fields must be
 * set on the main thread with setValue, or with postValue from elsewhere. The StateFlow fields can
 * be written from any thread, and they skip a value equal to the current one.
 */
package io.quabevan.zoov.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDestination
import com.mapbox.geojson.Point
import io.quabevan.zoov.api.area.model.Area
import io.quabevan.zoov.core.model.PickupUI
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.network.model.recovery.Vehicle
import kotlinx.coroutines.flow.MutableStateFlow

/** A destination change of MainActivity's navigation. */
data class NavigationData(val destination: NavDestination, val arguments: Bundle?)

/** The user's last known position. */
data class LocationData(val location: Point)

/**
 * State shared by MainActivity's screens. MapDataListener fills the map content (pickups,
 * deposits, service areas, preferred vehicle) while a map screen is shown.
 */
class MainViewModel : ViewModel() {
    /**
     * Has no initial value, so observers receive nothing until the first destination change is
     * posted.
     */
    val liveDataCurrentScreen = MutableLiveData<NavigationData>()

    /**
     * Nullable, so null is a distinct value that observers must handle.
     */
    val liveDataLocation = MutableLiveData<LocationData?>()

    /** The trip in progress; null when there is none. */
    val currentTrip = MutableLiveData<Trip?>(null)

    /**
     * As a StateFlow it re-emits only when the new vehicle is not equal to the current one.
     */
    val preferredVehicleFlow = MutableStateFlow<Vehicle?>(null)

    /**
     * null and an empty list are distinct values here. Assigning a list equal to the current one
     * emits nothing.
     */
    val pickupsFlow = MutableStateFlow<List<PickupUI>?>(null)

    /**
     * Starts as false rather than empty, so observers get a value at once.
     */
    val liveDataPickupsLoading = MutableLiveData(false)

    /**
     * Has no initial value, and null is also allowed, so observers must handle both.
     */
    val liveDataDeposits = MutableLiveData<List<Pickup>?>()

    /**
     * Like the deposits, it has no initial value and also accepts null.
     */
    val liveDataServiceAreas = MutableLiveData<List<Area>?>()
}
