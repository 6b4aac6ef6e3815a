/*
 * On each onCreate, the price flag is stored in the activity-scoped view model before the layout
 * and the navigation graph are set up, so the first screen created by setGraph already finds a
 * value there.
 */
package io.quabevan.zoov.history.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import io.libraries.actions.Actions
import io.quabevan.zoov.history.R
import io.quabevan.zoov.history.viewModel.TripHistoryViewModel

/**
 * Hosts the history graph; the intent extras are the start destination's arguments, and
 * EXTRA_DISPLAY_PRICES decides for all its screens whether prices are shown.
 */
class TripHistoryActivity : AppCompatActivity() {
    private val viewModel: TripHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the extra gives false, so prices stay hidden by default.
        viewModel.displayPrices.value = intent.getBooleanExtra(Actions.EXTRA_DISPLAY_PRICES, false)
        setContentView(R.layout.activity_trip_history)
        // activity_trip_history must contain a NavHostFragment with this id, else the cast throws.
        val navHost = supportFragmentManager.findFragmentById(R.id.historyNavHostFragment) as NavHostFragment
        navHost.navController.setGraph(R.navigation.history_graph, intent.extras)
    }
}
