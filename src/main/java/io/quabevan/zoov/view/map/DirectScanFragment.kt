/*
 * Runs a QR scan screen that either returns a detected bike id to the previous screen or moves on
 * to the next one, while also showing a card for the preferred vehicle. A preferred vehicle
 * collected from `mainViewModel` fills the card with its title and battery level. The card is
 * hidden when there is no vehicle or when either `scanForResult` or `skipPreferredBike` is set.
 * When `viewModel.bikeId` emits, `scanForResult` decides between storing the id under
 * `KEY_BIKE_ID` and popping back, or navigating forward with the scan arguments.
 */
package io.quabevan.zoov.view.map

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.quabevan.zoov.R
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.recovery.Vehicle
import io.quabevan.zoov.utils.extension.navigateSafe
import io.quabevan.zoov.core.utils.observeNotNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class DirectScanFragment : QrCodePairingFragment() {
    /**
     * Shows the percent as text, such as 42 giving "42%", together with the gauge, and hides the
     * separator and distance fields.
     */
    private fun showBattery(percent: Int) {
        binding.dataBike.battery.text = "$percent%"
        binding.dataBike.battery.isVisible = true
        binding.dataBike.separator.isVisible = false
        binding.dataBike.distance.isVisible = false

        binding.dataBike.batteryView.setBattery(percent)
        binding.dataBike.batteryView.isVisible = true
    }
    private fun showVehicle(vehicle: Vehicle) {
        val bikeId = vehicle.id
        binding.dataBike.bikeTitle.text = getString(R.string.rfid_2_bike, bikeId)
        // When `currentFuelPercent` is null, the battery fields keep whatever state they already
        // had.
        vehicle.currentFuelPercent?.let {

            showBattery(it.toInt())
        }
    }



    /**
     * Arguments are read lazily, on the first access to `args`.
     */
    private val argsLazy = navArgs<DirectScanFragmentArgs>()
    private val args get() = argsLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.preferredVehicleFlow.collect(vehicleFlowCollector)
        }

        viewModel.resetBikeId()
        viewModel.bikeId.observeNotNull(viewLifecycleOwner) { bikeId ->
            if (!isAdded) {
                ZoovLog.QR_CODE.w("Bike detected ($bikeId) but fragment is closed")
                return@observeNotNull
            }

            // bike detected, going to the next screen
            val direction = DirectScanFragmentDirections.actionNext(
                bikeId,
                false,
                estimationId = args.estimation?.id,
                skipPreferredBike = args.skipPreferredBike
            )

            // In result mode the id is passed back through the previous entry's saved state and
            // the `direction` built above goes unused.
            if (args.scanForResult) {
                // store the bike so that it can be read in the previous fragment
                findNavController().previousBackStackEntry?.savedStateHandle?.set(KEY_BIKE_ID, bikeId)
                findNavController().popBackStack()
            } else {
                findNavController().navigateSafe(direction)
            }
        }
    }
    /**
     * The card is hidden in result mode and when skipping the preferred bike, even if a vehicle is
     * present.
     */
    private val vehicleFlowCollector = FlowCollector<Vehicle?> { vehicle ->
        if ( vehicle == null || args.scanForResult || args.skipPreferredBike) {
            binding.dataBike.root.isVisible = false
            return@FlowCollector
        }

        showVehicle(vehicle)
        binding.dataBike.root.isVisible = true
        binding.dataBike.groupPause.isVisible = false
        binding.dataBike.preferredLabel.isVisible = true
    }

    companion object {
        const val KEY_BIKE_ID = "BIKE_ID"
    }
}
