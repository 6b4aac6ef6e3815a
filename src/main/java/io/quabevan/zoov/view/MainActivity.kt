/*
 * Builds the view, then starts the location feed and the map data listener on the activity
 * lifecycle. Every destination change is published to the view model and toggles the map listener.
 * For the HOME action, the trip extra becomes currentTrip. The graph's start destination is picked
 * from the action and then set with the intent extras as its arguments.
 */
package io.quabevan.zoov.view

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import io.libraries.actions.Actions
import io.libraries.actions.Features
import io.quabevan.zoov.R
import io.quabevan.zoov.databinding.ActivityMainBinding
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.service.map.MapDataListener
import io.quabevan.zoov.service.map.PhoneLocationFeed
import io.quabevan.zoov.viewmodel.MainViewModel
import io.quabevan.zoov.viewmodel.NavigationData

/**
 * Hosts the main navigation graph. It starts on the direct scan, or for the PAYMENT feature on the
 * payment methods list (with the add-card screen over it when EXTRA_ADD_PAYMENT is true). The intent
 * extras are the start destination's arguments; HOME's trip in progress becomes currentTrip.
 */
class MainActivity : AppCompatActivity() {
    private val mainViewModel: MainViewModel by viewModels()
    private lateinit var mapDataListener: MapDataListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Observed first, so a resume hands MapDataListener's loops the latest location.
        PhoneLocationFeed(this, lifecycle, mainViewModel)
        // Created after the feed, so it observes the lifecycle after it.
        mapDataListener = MapDataListener(lifecycle, mainViewModel)

        val navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        // Fires for the start destination too, once setGraph runs.
        navController.addOnDestinationChangedListener { _, destination, arguments ->
            mainViewModel.liveDataCurrentScreen.value = NavigationData(destination, arguments)
            // Switches the map data listener according to the new destination.
            mapDataListener.setEnabled(destination)
        }
        if (intent.action == Features.HOME.intent)
            // A missing extra gives null.
            mainViewModel.currentTrip.value = intent.getSerializableExtra(Actions.EXTRA_TRIP) as Trip?
        val graph = navController.navInflater.inflate(R.navigation.main_graph)
        // The start destination must be changed before setGraph, which navigates to it.
        if (intent.action == Features.PAYMENT.intent) graph.startDestination = R.id.listPaymentMethodFragment
        navController.setGraph(graph, intent.extras)
        // The add-card form opens over the list, so a saved card returns to it.
        if (savedInstanceState == null && intent.action == Features.PAYMENT.intent && intent.getBooleanExtra(Actions.EXTRA_ADD_PAYMENT, false))
            // Skipped when state is restored, because the back stack comes back already holding
            // this screen.
            navController.navigate(R.id.action_addPaymentMethodFragment)
    }
}
