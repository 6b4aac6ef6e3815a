/*
 * Shows one finished trip received as a navigation argument. onViewCreated first fills the summary
 * text views from that trip, then assigns the map view and asks it to load a style. Only in that
 * style's callback does it build a MapManagerLight and draw the trip's route. The map view's
 * lifecycle is forwarded by hand from the fragment's onStart, onStop, onLowMemory and onDestroy.
 * Whether the price is shown comes from a view model scoped to the host activity.
 */
package io.quabevan.zoov.history.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import io.quabevan.zoov.core.base.BaseFragment
import io.quabevan.zoov.utils.StringUtils
import io.quabevan.zoov.history.R
import io.quabevan.zoov.history.databinding.FragmentTripHistoryItemBinding
import io.quabevan.zoov.history.viewModel.TripHistoryViewModel
import io.quabevan.zoov.map.MapManagerLight
import io.quabevan.zoov.utils.UnitSplittedUtils
import io.quabevan.zoov.network.model.pricing.prettyPrint

class TripHistoryItemFragment : BaseFragment() {

    /**
     * Set in onCreateView; the binding getter throws if it is read before then.
     */
    private var _binding: FragmentTripHistoryItemBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated, so any callback that can run before it must not touch it; onStart
     * and onStop always follow onViewCreated in the fragment lifecycle.
     */
    private lateinit var mapView: MapView
    /**
     * Created only after the style has loaded, because MapManagerLight is built with that Style.
     */
    private lateinit var mapManager: MapManagerLight

    private val args : TripHistoryItemFragmentArgs by navArgs()
    private val viewModel: TripHistoryViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTripHistoryItemBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // This guard is needed because onDestroy can run without onViewCreated ever having
        // assigned the map view, for example when no view was created.
        if (this::mapView.isInitialized) {
            mapView.onDestroy()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindSummary()

        mapView = binding.tripSummaryActivityMap
        // The callback runs later, once the style has finished loading, so route drawing waits for
        // it; bindSummary has already run and does not depend on the map.
        mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-user/example-style-id") {
            onStyleLoaded(it)
        }

        binding.appbar.toolbar.toolbar.setNavigationOnClickListener { navigateBack(it) }
    }

    private fun onStyleLoaded(style: Style) {
        mapManager =
            MapManagerLight(requireContext(), mapView, style)

        mapManager.updateRoute(args.trip)
    }

    private fun bindSummary() {

        // A null start time yields a null string, which leaves the date view empty. Otherwise the
        // text is the long date, a space, then the at_time string filled with the formatted time.
        val date = args.trip.startedAt
        val dateTripFormat = date?.let {
            StringUtils.getLongFormatDatePretty(requireContext(),
                it
            ) + " " + getString(R.string.at_time, StringUtils.getFormatTimePretty(requireContext(),
                it
            ))
        }

        binding.tripSummary.tripSummaryBottomTextViewDateTime.text = dateTripFormat

        // Each metric fills its value view and its unit view only when present; a missing metric
        // keeps whatever the layout already holds.
        args.trip.duration?.let {
            UnitSplittedUtils.fillDurationView(
                it,
                binding.tripSummary.tripSummaryBottomDurationValue,
                binding.tripSummary.tripSummaryBottomDurationUnity
            )
        }

        args.trip.carbon?.let {
            UnitSplittedUtils.fillCo2View(
                it,
                binding.tripSummary.tripSummaryBottomCarbonValue,
                binding.tripSummary.tripSummaryBottomCarbonUnity)
        }

        args.trip.distance?.let {
            UnitSplittedUtils.fillDistanceView(
                it,
                binding.tripSummary.tripSummaryBottomDistanceValue,
                binding.tripSummary.tripSummaryBottomDistanceUnity)
        }

        args.trip.calories?.let {
            UnitSplittedUtils.fillCalView(
                it,
                binding.tripSummary.tripSummaryBottomCaloriesValue,
                binding.tripSummary.tripSummaryBottomCaloriesUnity)
        }

        args.trip.pricing?.total?.let {
            // The flag is read once, while the view is being set up, and null counts as false; a
            // later change to it does not update the text.
            if (viewModel.displayPrices.value == true) {
                binding.tripSummary.tripHistoryResultPrice.text =
                    it.prettyPrint(requireContext())
            }

        }
    }

    private fun navigateBack(view: View) {
        this.findNavController().popBackStack()
    }

}
