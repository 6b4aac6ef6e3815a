/*
 * Robolectric tests of the trip detail screen in the history feature, opened the way the app opens
 * it. The HISTORY intent starts TripHistoryActivity on its list, and then the trip is pushed as an
 * argument. One trip with every value checks the formatted summary, the price and the drawn route.
 * Another, without values or price display, checks that the views stay empty, and both tests check
 * that back returns to the list.
 */
package io.quabevan.zoov.history.ui

import android.content.Context
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.mapbox.geojson.LineString
import com.mapbox.maps.MapView
import io.libraries.actions.Actions
import io.quabevan.zoov.history.R
import io.quabevan.zoov.map.MapManagerLight
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.trip.TripEnded
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TripHistoryItemFragmentTest {
    private lateinit var controller: ActivityController<TripHistoryActivity>
    /**
     * Looked up on each read because every launch replaces the controller.
     */
    private val host get() = controller.get().supportFragmentManager.findFragmentById(R.id.historyNavHostFragment) as NavHostFragment

    /**
     * Points are longitude, latitude pairs.
     */
    private val route = listOf(listOf(2.35, 48.85), listOf(2.36, 48.86), listOf(2.37, 48.86))
    /**
     * Traced figures: 3900 s shows as 1:05 h, carbon 1240 as 1.2 kg, 350 as 350 m, and calories
     * 87.6 as 87 (cut, not rounded); 1999 shows as 19.99.
     */
    private val fullTrip = TripEnded(
        "trip-1",
        startedAt = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 30) }.time,
        duration = 3900, distance = 350.0, carbon = 1240.0, calories = 87.6, route = route,
        pricing = TripEnded.TripPricing(MoneyAmount(1999, "EUR")),
    )

    @After
    fun tearDown() {
        // Destroys the activity after each test, so no activity outlives its test.
        controller.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the HISTORY feature the way the app does, on the list, then the trip as the list does. */
    private fun launch(trip: TripEnded, displayPrices: Boolean) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = Actions.openHistoryIntent(context, displayPrices)
        // Also checks that the intent resolves to this activity, as it would when the app opens
        // it.
        assertEquals(TripHistoryActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        controller = Robolectric.buildActivity(TripHistoryActivity::class.java, intent).setup()
        idle()
        assertEquals(R.id.tripHistoryListFragment, host.navController.currentDestination?.id)
        host.navController.navigate(R.id.action_tripHistoryItemFragment, bundleOf("trip" to trip))
        idle()
    }

    private fun text(id: Int) = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<TextView>(id).text.toString()

    private fun figures() = listOf(
        R.id.tripSummaryBottomDurationValue, R.id.tripSummaryBottomDurationUnity, R.id.tripSummaryBottomCarbonValue,
        R.id.tripSummaryBottomCarbonUnity, R.id.tripSummaryBottomDistanceValue, R.id.tripSummaryBottomDistanceUnity,
        R.id.tripSummaryBottomCaloriesValue, R.id.tripSummaryBottomCaloriesUnity,
    ).map { text(it) }

    @Test
    fun tripWithAllValuesShowsItsSummaryPriceAndRouteAndBackPops() {
        launch(fullTrip, displayPrices = true)
        val date = text(R.id.tripSummaryBottomTextViewDateTime)
        // Only the date prefix and the time digits are checked, so the AM or PM form is not
        // pinned.
        assertTrue(date, date.startsWith("March 5, 2024 at ") && date.contains("2:30"))
        assertEquals(listOf("1:05", "h", "1.2", "kg", "350", "m", "87", "kcal"), figures())
        assertTrue(text(R.id.tripHistoryResultPrice).contains("19.99"))

        val view = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        val style = view.findViewById<MapView>(R.id.tripSummaryActivityMap).getMapboxMap().style!!
        // The map style keeps sources by id; here the route is a LineString of the same points.
        val line = style.sources[MapManagerLight.ROUTE_SOURCE] as LineString
        assertEquals(route, line.coordinates().map { listOf(it.longitude(), it.latitude()) })
        // The line layer is keyed by its id and points at the route source.
        assertEquals(MapManagerLight.ROUTE_SOURCE, style.lineLayers[MapManagerLight.ROUTE_LAYER])

        // The back arrow returns to the list.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
        assertEquals(R.id.tripHistoryListFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun withoutDisplayPricesOrValuesTheViewsKeepTheirTextAndBackReturnsToTheList() {
        launch(TripEnded("trip-3", pricing = fullTrip.pricing), displayPrices = false)
        // Hidden prices leave the price text empty even though the trip has one.
        assertEquals("", text(R.id.tripHistoryResultPrice))
        assertEquals("", text(R.id.tripSummaryBottomTextViewDateTime))
        // With no date or figures, all eight value and unit views keep their empty text.
        assertEquals(List(8) { "" }, figures())
        // System back goes back one screen too, to the list.
        controller.get().onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.tripHistoryListFragment, host.navController.currentDestination?.id)
    }
}
