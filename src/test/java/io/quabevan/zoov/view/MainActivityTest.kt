/*
 * Launches MainActivity with different intents against the started backend and checks where
 * navigation lands. launch builds and resumes the activity and drains the main looper so that
 * navigation posted by the intent has run. It then returns the host's NavController and keeps the
 * controller so tearDown can destroy whichever activity is open. The tests also read the
 * activity's MainViewModel and the backend request log to confirm that a trip passed in an intent
 * reaches the scan screen's data loading.
 */
package io.quabevan.zoov.view

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import io.libraries.actions.Actions
import io.quabevan.zoov.R
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.network.model.rentals.Rental
import io.quabevan.zoov.network.model.user.User
import io.quabevan.zoov.startBackend
import io.quabevan.zoov.viewmodel.MainViewModel
import io.quabevan.zoov.waitFor
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import stubs.backend.MapArea

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Null until launch runs, so tearDown's safe calls do nothing when a test fails before
     * launching.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() = startBackend()

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun launch(intent: Intent): NavController {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Runs the tasks posted to the main thread, such as navigation from the intent, before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        val host = controller!!.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.navController
    }

    @Test
    fun launcherStartsOnDirectScanAndPostsTheScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val nav = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        assertEquals(R.id.directScanFragment, nav.currentDestination?.id)
        // A provider on the activity returns the activity-scoped instance the app itself uses, so
        // it holds the screen the activity posted.
        val viewModel = ViewModelProvider(controller!!.get()).get(MainViewModel::class.java)
        assertEquals(R.id.directScanFragment, viewModel.liveDataCurrentScreen.value?.destination?.id)
    }

    @Test
    fun paymentIntentOpensTheListOrTheAddCardScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals(R.id.listPaymentMethodFragment, launch(Actions.openPaymentIntent(context)).currentDestination?.id)
        // Destroys the first activity before the second launch replaces the controller; the later
        // tearDown then closes only the second one.
        tearDown()
        // The add-card form opens over the list, which a saved card returns to.
        val nav = launch(Actions.openPaymentIntent(context, addPayment = true))
        assertEquals(R.id.addPaymentMethodFragment, nav.currentDestination?.id)
        // A successful navigateUp proves that the list lies under the add-card form on the back
        // stack.
        assertTrue(nav.navigateUp())
        assertEquals(R.id.listPaymentMethodFragment, nav.currentDestination?.id)
    }

    @Test
    fun homeIntentWithATripFetchesDepositsOnTheScanScreen() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A last known location gives the app a position at once, without a simulated update.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.857; longitude = 2.3522 })
        // The backend must know the trip before launch, or the deposits request would not match
        // it.
        MapArea.trips += "trip-9"
        val nav = launch(Actions.openHomeIntent(app, Rental("r1"), User("u1"), Trip("trip-9"), null))
        assertEquals(R.id.directScanFragment, nav.currentDestination?.id)
        // The trip id at the end of the query shows that the trip from the intent reached the map
        // loading.
        waitFor("deposits request") { BackendServer.received.any { it.startsWith("GET /trips/deposits?") && it.endsWith("trip_id=trip-9") } }
    }
}
