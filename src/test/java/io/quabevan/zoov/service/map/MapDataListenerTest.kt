/*
 * Drives MapDataListener against the backend that startBackend runs, and checks which requests it
 * sends and what it puts into MainViewModel's flows and live data. Most tests build the listener
 * on a hand-made lifecycle through startOnScan. They then wait until BackendServer.received holds
 * the expected requests, counted by path prefix. setUp seeds four bikes in MapArea so that each
 * list shows what was kept and what was dropped: two available loose bikes, one unavailable bike
 * and one docked at station "st-1". tearDown moves the owner to DESTROYED so that no lifecycle is
 * left active after a test.
 */
package io.quabevan.zoov.service.map

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.mapbox.geojson.Point
import io.quabevan.zoov.R
import io.quabevan.zoov.core.model.StationUI
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.startBackend
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.viewmodel.LocationData
import io.quabevan.zoov.viewmodel.MainViewModel
import io.quabevan.zoov.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.MapArea
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class MapDataListenerTest {
    /**
     * A bare LifecycleOwner whose registry the tests set by hand, so the listener sees pause,
     * resume and destroy without any activity or fragment.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }
    /**
     * Built directly rather than through a provider, so each test instance starts with empty flows
     * that only this test's listener fills.
     */
    private val viewModel = MainViewModel()
    private lateinit var listener: MapDataListener

    @Before
    fun setUp() {
        startBackend()
        // MapArea is shared with other test classes, so it is cleared first to keep their bikes
        // out of the lists asserted here.
        MapArea.bikes.clear()
        // Bike 7 sits exactly at the phone position that startOnScan posts and has 64% battery, so
        // it is the vehicle expected as preferred and shown as "Bike 7" and "64%" on the card.
        MapArea.bikes += MapArea.Bike(7, 48.8570, 2.3522, 64.0)
        MapArea.bikes += MapArea.Bike(8, 48.8600, 2.3522, 90.0)
        // Bike 9 is marked unavailable and must appear in no list.
        MapArea.bikes += MapArea.Bike(9, 48.8566, 2.3522, 30.0, available = false)
        // Bike 10 belongs to station "st-1", so it is counted as that station's one available
        // vehicle instead of being listed as a loose bike.
        MapArea.bikes += MapArea.Bike(10, 48.8566, 2.3522, 50.0, stationId = "st-1")
    }

    @After
    fun tearDown() {
        owner.registry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Copies the request log while holding the lock on BackendServer, so no request is added
     * during the copy. URL-decoding lets the assertions match plain query text such as
     * "coordinates=48.857,2.3522".
     */
    private fun received() = synchronized(BackendServer) { BackendServer.received.map { URLDecoder.decode(it, "UTF-8") } }

    /**
     * Uses a prefix match, so a request carrying a query string, such as "GET
     * /vehicles/preferred?coordinates=...", counts once for "/vehicles/preferred".
     */
    private fun requests(path: String) = received().count { it.startsWith("GET $path") }

    /**
     * The navigator name is the only thing besides the id that the tests vary; passing "dialog"
     * shows how setEnabled treats dialog destinations.
     */
    private fun destination(id: Int, navigator: String = "fragment") = NavDestination(navigator).apply { this.id = id }

    /**
     * The order is lifecycle RESUMED, then a location, then the scan destination. After these
     * steps the tests expect requests without any further call. The listener is also stored in the
     * field for the tests that read listener.enabled.
     */
    private fun startOnScan(): MapDataListener {
        listener = MapDataListener(owner.registry, viewModel)
        owner.registry.currentState = Lifecycle.State.RESUMED
        viewModel.liveDataLocation.value = LocationData(Point.fromLngLat(2.3522, 48.8570))
        listener.setEnabled(destination(R.id.directScanFragment))
        return listener
    }

    @Test
    fun onTheScanScreenThePreferredVehicleNearThePhoneReachesTheCard() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A granted fine-location permission and a GPS fix at bike 7's coordinates let the real
        // MainActivity find the phone, without startOnScan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8570; longitude = 2.3522; time = System.currentTimeMillis()
        })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            // The view is looked up again on each call, so the wait and the assertions see
            // whichever screen is primary at that moment.
            val card = { host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.dataBike) }
            waitFor { card().isShown }
            assertEquals("Bike 7", card().findViewById<TextView>(R.id.bikeTitle).text.toString())
            assertEquals("64%", card().findViewById<TextView>(R.id.battery).text.toString())
        } finally {
            // Runs even when the wait times out, so the activity never stays alive into later
            // tests.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun withoutTripTheMapContentAndNearestAvailableVehicleAreLoaded() {
        startOnScan()
        // The three values come from separate requests and can arrive in any order, so the wait
        // covers all of them.
        waitFor { viewModel.preferredVehicleFlow.value != null && viewModel.pickupsFlow.value != null && viewModel.liveDataServiceAreas.value != null }
        assertEquals(7, viewModel.preferredVehicleFlow.value!!.id)
        val station = viewModel.pickupsFlow.value!!.single { it is StationUI } as StationUI
        assertEquals("st-1", station.pickup.id)
        assertEquals(1, station.numVehiclesAvailable)
        // Only bikes 7 and 8 are listed: 9 is unavailable and 10 is counted in the station.
        assertEquals(listOf("7", "8"), viewModel.pickupsFlow.value!!.filter { it !is StationUI }.map { it.pickup.id })
        assertEquals(listOf("center"), viewModel.liveDataServiceAreas.value!!.map { it.id })
        waitFor { viewModel.liveDataPickupsLoading.value == false }
        // The coordinates go latitude first, and 48.8570 prints as 48.857.
        assertTrue(received().any { it.startsWith("GET /vehicles/preferred?coordinates=48.857,2.3522") })
    }

    @Test
    fun duringATripDepositsAreFetchedWithoutBikesAndNoVehicleIsPreferred() {
        // The trip is known to both the backend and the view model before startOnScan, so the
        // first load already runs in trip mode.
        MapArea.trips += "trip-1"
        viewModel.currentTrip.value = Trip("trip-1")
        startOnScan()
        waitFor { viewModel.liveDataDeposits.value != null && viewModel.liveDataPickupsLoading.value == false }
        assertEquals(listOf("st-1"), viewModel.liveDataDeposits.value!!.map { it.id })
        assertTrue(viewModel.liveDataDeposits.value!!.none { it.productType == Pickup.ProductType.BIKE })
        assertTrue(received().any { it.startsWith("GET /trips/deposits?") && it.contains("availabilities=sharing") && it.endsWith("trip_id=trip-1") })
        // A sum of zero proves that neither request was made.
        assertEquals(0, requests("/vehicles/preferred") + requests("/trips/entity-map"))
        assertNull(viewModel.preferredVehicleFlow.value)
    }

    @Test
    fun pauseStopsBothLoopsAndResumeRestartsThem() {
        startOnScan()
        waitFor { requests("/vehicles/preferred") == 1 && requests("/trips/entity-map") == 1 }
        // Going from RESUMED back to STARTED is a pause. The listener stays enabled; only its
        // polling stops until RESUMED again.
        owner.registry.currentState = Lifecycle.State.STARTED
        assertTrue(listener.enabled)
        owner.registry.currentState = Lifecycle.State.RESUMED
        // The next polls are 10 s and 30 s away: only restarted loops ask again at once.
        waitFor { requests("/vehicles/preferred") == 2 && requests("/trips/entity-map") == 2 && requests("/areas") == 2 }
    }

    @Test
    fun dialogsAndIgnoredDestinationsKeepTheStateOthersDisable() {
        startOnScan()
        waitFor { requests("/vehicles/preferred") == 1 && requests("/trips/entity-map") == 1 }
        // Dialog destinations and searchFragment leave the state as it was, while
        // listPaymentMethodFragment turns it off.
        listener.setEnabled(destination(R.id.paymentCheckoutFragment, "dialog"))
        listener.setEnabled(destination(R.id.searchFragment))
        assertTrue(listener.enabled)
        listener.setEnabled(destination(R.id.listPaymentMethodFragment))
        assertFalse(listener.enabled)
        listener.setEnabled(destination(R.id.helpMenuFragment))
        // Once disabled, a help screen or a scan destination shown as a dialog does not turn it
        // back on.
        listener.setEnabled(destination(R.id.directScanFragment, "dialog"))
        assertFalse(listener.enabled)
        // Disabling stopped the loops, so enabling again starts new ones at once.
        listener.setEnabled(destination(R.id.homeFragment))
        waitFor { requests("/vehicles/preferred") == 2 && requests("/trips/entity-map") == 2 }
    }
}
