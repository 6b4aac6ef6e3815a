/*
 * Keeps the map's data fresh while the screen is resumed and this listener is enabled. Two
 * coroutine loops run on the IO dispatcher and poll the pickup service. One runs every 30 seconds
 * and pushes pickups into the view model, or deposit points during a trip. The other runs every 10
 * seconds and emits a preferred vehicle when no trip is running. The enabled flag, driven by
 * navigation destinations, works with the pause and resume callbacks to decide when both loops
 * start and stop.
 */
package io.quabevan.zoov.service.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.navigation.NavDestination
import io.quabevan.zoov.R
import io.quabevan.zoov.api.area.AreaRepository
import io.quabevan.zoov.api.pickup.PickupService
import io.quabevan.zoov.core.model.StationUI
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.network.model.recovery.toPickupUI
import io.quabevan.zoov.viewmodel.MainViewModel
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Registers itself with the lifecycle it is given, so that lifecycle drives onPause and onResume
 * from construction on.
 */
class MapDataListener(private val lifecycle: Lifecycle, viewModelSource: MainViewModel) : LifecycleObserver {
    /**
     * Handle to the 30-second map content loop; null after a stop.
     */
    private var mapContentJob: Job? = null
    /**
     * Held weakly so the loops never keep the view model alive; each tick skips its work once the
     * reference is cleared.
     */
    private val viewModelRef = WeakReference<MainViewModel>(viewModelSource)
    /**
     * Handle to the 10-second preferred vehicle loop; null after a stop.
     */
    private var preferredVehicleJob: Job? = null

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Setting true while paused starts nothing; onResume starts the loops later. Setting false
     * stops both loops at once, whatever the lifecycle state.
     */
    var enabled: Boolean = false
        set(value) {
            field = value
            if (field && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                startMapContentUpdates()
                startPreferredVehicleUpdates()
            } else if (!field) {
                stopMapContentUpdates()
                stopPreferredVehicleUpdates()
            }
        }

    /**
     * One-shot fetch whose result is written only if the view model is still reachable; errors are
     * logged.
     */
    fun loadServiceAreas() {
        AreaRepository.getArea().subscribeBy(
            onSuccess = { model ->
                viewModelRef.get()?.let {
                    it.liveDataServiceAreas.value = model.areas
                }
            },
            onError = { ZoovLog.MAP.e(it) }
        )
    }

    /**
     * The guard makes repeated starts harmless, so at most one preferred vehicle loop runs at a
     * time.
     */
    fun startPreferredVehicleUpdates() {
        if (preferredVehicleJob?.isActive == true) {
            ZoovLog.MAP.i("Currently unable to start periodical getPreferredVehicleJob update")
            return
        }

        ZoovLog.MAP.i("Start periodical getPreferredVehicleJob update")

        try {
            preferredVehicleJob?.cancel()
            // A tick emits only when the view model, a location and no current trip are all
            // present; otherwise it logs or silently skips.
            preferredVehicleJob = GlobalScope.launch(Dispatchers.IO) {
                while (isActive) {
                    val vm = viewModelRef.get()
                    if (vm == null) {
                        ZoovLog.MAP.i("Unable to update preferred vehicle: no reference to view model")
                    } else {
                        val currentLocation = vm.liveDataLocation.value
                        if (currentLocation == null) {
                            ZoovLog.MAP.i("Unable to update preferred vehicle: no location available")
                        } else {
                            val currentTrip = viewModelRef.get()?.currentTrip?.value
                            if (currentTrip == null) {
                                vm.preferredVehicleFlow.emit(
                                    PickupService.getPreferredVehicle(currentLocation.location)
                                )
                            }
                        }
                    }
                    // Runs after every branch, so the loop waits 10 seconds even when nothing was
                    // emitted; cancellation from a stop takes effect at this suspension point or
                    // at the isActive check.
                    delay(10_000L)
                }
            }
        } catch (ex: Exception) {
            ZoovLog.MAP.e(Throwable("startPreferredVehicleUpdates() thrown exception", ex))
        }
    }

    /**
     * Same guard as the preferred vehicle loop; an early return here also skips the service area
     * reload below.
     */
    fun startMapContentUpdates() {
        if (mapContentJob?.isActive == true) {
            ZoovLog.MAP.i("Currently unable to start periodical map content update")
            return
        }
        ZoovLog.MAP.i("Start periodical map content update (area, stacks and bikes)")

        try {
            mapContentJob?.cancel()
            // With no trip it emits the full entity map. During a trip it requests sharing
            // deposits near the current location for that trip and drops BIKE products.
            mapContentJob = GlobalScope.launch(Dispatchers.IO) {
                while (isActive) {
                    val vm = viewModelRef.get()
                    if (vm == null) {
                        ZoovLog.MAP.i("Unable to update pickups: no reference to view model")
                    } else {
                        val currentTrip = viewModelRef.get()?.currentTrip?.value
                        if (currentTrip == null) {
                            // Uses postValue because this runs on an IO thread.
                            vm.liveDataPickupsLoading.postValue(true)
                            val entities = PickupService.getEntityMap()

                            vm.pickupsFlow.emit(
                                if ("auxrmlevelosharing" == "kinto") entities.toPickupUI()
                                    ?.filterTo(ArrayList()) { it !is StationUI || (it.numVehiclesAvailable ?: 0) > 0 }
                                else entities.toPickupUI()
                            )

                            vm.liveDataPickupsLoading.postValue(false)
                        } else {
                            val currentLocation = vm.liveDataLocation.value
                            if (currentLocation == null) {
                                ZoovLog.MAP.i("Unable to update pickups: no location available")
                            } else {
                                vm.liveDataPickupsLoading.postValue(true)
                                // The Rx request completes on its own, so the 30-second delay
                                // below does not wait for it. Both callbacks clear the loading
                                // flag.
                                PickupService.getDeposits(
                                    currentLocation.location,
                                    Pickup.Availability.SHARING,
                                    currentTrip.id
                                ).subscribeBy(
                                    onSuccess = { pickups ->
                                        vm.liveDataDeposits.value = pickups.data?.filterTo(ArrayList()) { it.productType != Pickup.ProductType.BIKE }
                                        vm.liveDataPickupsLoading.postValue(false)
                                    },
                                    onError = {
                                        vm.liveDataPickupsLoading.postValue(false)
                                    }
                                )
                            }

                        }
                    }
                    delay(30_000L)
                }
            }
        } catch (ex: Exception) {
            ZoovLog.MAP.e(Throwable("startMapContentUpdates() thrown exception", ex))
        }

        // Service areas reload each time a new content loop is launched.
        loadServiceAreas()
    }

    /**
     * Cancels the loop and nulls the handle so the next start's isActive check passes.
     */
    fun stopPreferredVehicleUpdates() {
        ZoovLog.MAP.i("Stop periodical preferred vehicle update")
        preferredVehicleJob?.cancel()
        preferredVehicleJob = null
    }

    /**
     * Same pattern as the preferred vehicle stop: cancel, then clear the handle.
     */
    fun stopMapContentUpdates() {
        ZoovLog.MAP.i("Stop periodical map content update")
        mapContentJob?.cancel()
        mapContentJob = null
    }

    /**
     * Leaves enabled untouched, so onResume can restart the loops if the flag is still true.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stopMapContentUpdates()
        stopPreferredVehicleUpdates()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (enabled) {
            startMapContentUpdates()
            startPreferredVehicleUpdates()
        }
    }

    /**
     * Dialog destinations return early, so a dialog shown over the map never changes the flag. The
     * ignored ids keep the previous value, the nine grouped ids enable, and any other id disables.
     * For example, going from homeFragment to searchFragment keeps the loops running. Moving on to
     * an unlisted id sets enabled to false and stops them.
     */
    fun setEnabled(destination: NavDestination) {
        if (destination.navigatorName == "dialog") return

        when (destination.id) {
            R.id.searchFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.searchAddressFavoriteFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.estimateErrorFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.pinOnMapFavoriteFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.directScanFragment,
            R.id.estimateFragment,
            R.id.homeFragment,
            R.id.navigationFragment,
            R.id.restitutionRerouteFragment,
            R.id.tripFeedbackFragment,
            R.id.pauseFragment,
            R.id.bookedFragment,
            R.id.pickupSelectionFragment -> enabled = true
            R.id.bookedScanFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.pinOnMapSearchAddressFragment -> {
                // Ignore; do not set enabled.
            }
            R.id.helpMenuFragment -> {
                // Ignore; do not set enabled.
            }
            else -> enabled = false
        }
    }
}
