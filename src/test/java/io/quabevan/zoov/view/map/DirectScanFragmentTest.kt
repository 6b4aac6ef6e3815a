/*
 * Exercises the scan screen by feeding codes to its DecoratedBarcodeView through QrCamera and by
 * setting preferredVehicleFlow on the activity's MainViewModel. launch targets MainActivity with
 * the given intent, resumes it and drains the main looper. scan and showVehicle drain it again, so
 * navigation and card updates have run before each assertion. The tests check the destination and
 * its arguments, the bike id handed back in result mode, and the preferred-vehicle card.
 */
package io.quabevan.zoov.view.map

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import io.quabevan.zoov.R
import io.quabevan.zoov.network.model.estimation.Estimation
import io.quabevan.zoov.network.model.recovery.Vehicle
import io.quabevan.zoov.startBackend
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.viewmodel.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.camera.QrCamera

@RunWith(RobolectricTestRunner::class)
class DirectScanFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var host: NavHostFragment
    /**
     * A getter, so it always follows the host of the latest launch.
     */
    private val nav: NavController get() = host.navController

    @Before
    fun setUp() = startBackend()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun launch(intent: Intent = Intent()) {
        // A bare Intent() has no component, so the class is set here while the extras given by the
        // caller are kept.
        intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        host = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looked up again on each call, because navigation changes the primary fragment.
     */
    private fun screen(): View = host.childFragmentManager.primaryNavigationFragment!!.requireView()

    private fun scan(text: String) {
        QrCamera.show(screen().findViewById<DecoratedBarcodeView>(R.id.scanner), text)
        idle()
    }

    private fun showVehicle(vehicle: Vehicle?) {
        ViewModelProvider(controller.get()).get(MainViewModel::class.java).preferredVehicleFlow.value = vehicle
        idle()
    }

    @Test
    fun scannedBikeIdGoesOnToTheNextScreenWithTheArguments() {
        // With skipPreferredBike set, the card stays hidden even after a vehicle is posted.
        launch(Intent().putExtra("estimation", Estimation("est-1")).putExtra("skipPreferredBike", true))
        showVehicle(Vehicle(12, 80.0))
        assertFalse(screen().findViewById<View>(R.id.dataBike).isShown)

        // A code without a bike id leaves the screen where it is.
        scan("https://example.com/qr?serial=ABC")
        assertEquals(R.id.directScanFragment, nav.currentDestination?.id)

        // Read as the bike library reads it (ParserUtils), upper case included.
        scan("https://example.com/qr?BIKE_ID=42")
        assertEquals(R.id.startAndConnectFragment, nav.currentDestination?.id)
        val args = nav.currentBackStackEntry!!.arguments!!
        // 42 comes from BIKE_ID, "est-1" from the Estimation extra, and skipPreferredBike is
        // passed on from the launch intent.
        assertEquals(42, args.getInt("bikeId"))
        assertEquals("est-1", args.getString("estimationId"))
        assertTrue(args.getBoolean("skipPreferredBike"))
    }

    @Test
    fun inResultModeTheBikeIdGoesBackToThePreviousScreen() {
        launch()
        // The scan screen is opened again with scanForResult, so a scanned id is handed back
        // instead of starting a ride.
        nav.navigate(R.id.directScanFragment, bundleOf("scanForResult" to true))
        idle()
        // A bare "bike_id=7" is enough: the test expects 7 in the saved state under KEY_BIKE_ID,
        // with no earlier entry left on the back stack.
        scan("bike_id=7")
        assertEquals(R.id.directScanFragment, nav.currentDestination?.id)
        assertEquals(null, nav.previousBackStackEntry)
        assertEquals(7, nav.currentBackStackEntry!!.savedStateHandle.get<Int>(DirectScanFragment.KEY_BIKE_ID))
    }

    @Test
    fun preferredVehicleCardFollowsTheFlow() {
        launch()
        val card = screen().findViewById<View>(R.id.dataBike)
        assertFalse(card.isShown)

        // Bike 12 at 80% shows its title, battery and preferred label, while the distance stays
        // hidden.
        showVehicle(Vehicle(12, 80.0))
        assertTrue(card.isShown)
        assertEquals("Bike 12", card.findViewById<TextView>(R.id.bikeTitle).text.toString())
        assertEquals("80%", card.findViewById<TextView>(R.id.battery).text.toString())
        assertTrue(card.findViewById<View>(R.id.preferredLabel).isShown)
        assertFalse(card.findViewById<View>(R.id.distance).isShown)

        // Posting null hides the card again.
        showVehicle(null)
        assertFalse(card.isShown)
    }
}
