/*
 * Shows a bottom sheet that either pays a finished trip or, when the navigation arguments carry no
 * trip, lets the user choose a payment method. The fragment observes the view model's customer
 * content and state, and the main view model's current screen. Each state change toggles the
 * loader, shows an error or closes the sheet; on close it leaves a success value in the previous
 * back-stack entry. Pressing pay asks the view model to pay the last trip and may start the
 * payment provider's confirmation, whose result comes back through onActivityResult into view
 * model state.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.quabevan.zoov.R
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.databinding.FragmentPaymentCheckoutBinding
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.pricing.prettyPrint
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.user.User
import io.quabevan.zoov.payment.PaymentFactory
import io.quabevan.zoov.payment.PaymentResultCallback
import io.quabevan.zoov.payment.domain.toPreAuthData
import io.quabevan.zoov.places.utils.Geocoder
import io.quabevan.zoov.utils.StringUtils
import io.quabevan.zoov.utils.UnitSplittedUtils
import io.quabevan.zoov.utils.extension.toLogs
import io.quabevan.zoov.view.BaseBottomSheetDialogFragment
import io.quabevan.zoov.viewmodel.NavigationData
import kotlinx.coroutines.launch

class PaymentCheckoutFragment : BaseBottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every binding!! access assumes the view
     * currently exists.
     */
    private var binding: FragmentPaymentCheckoutBinding? = null
    private val viewModel: PaymentCheckoutViewModel by viewModels()

    private val navArgs: PaymentCheckoutFragmentArgs by navArgs()

    private val handleCustomerChanged =
        Observer<User.Customer?> { showCustomer(it) }

    /**
     * The loader is hidden and the dialog made cancelable before the branch runs, so each state
     * starts from a plain sheet. Only Loader shows the loader again, and a null or unmatched state
     * leaves the sheet in that reset form.
     */
    private val handleStateChanged =
        Observer<PaymentCheckoutViewModel.State?> { state ->
            binding!!.layoutLoader.root.isVisible = false
            requireDialog().setCancelable(true)

            if (state is PaymentCheckoutViewModel.State.Normal)
                showCustomer(viewModel.liveDataContent.value)
            else if (state is PaymentCheckoutViewModel.State.Loader)
                binding!!.layoutLoader.root.isVisible = true
            else if (state is PaymentCheckoutViewModel.State.ErrorMessage)
                showPaymentMethodError()
            else if (state is PaymentCheckoutViewModel.State.Finished)
                finishWithSuccess()
        }

    /**
     * Reloads only when the checkout screen becomes current again after another destination. A
     * previous id of 0 marks the first emission, so the initial display does not trigger onResume.
     * For example, going to the method list and back changes the id and then returns to the
     * checkout id, which calls onResume once.
     */
    private val handleScreenChanged =
        Observer<NavigationData> { data ->
            if (data.destination.id == R.id.paymentCheckoutFragment && previousDestinationId != data.destination.id && previousDestinationId != 0) {
                viewModel.onResume()
            }
            previousDestinationId = data.destination.id
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireDialog().setExpanded()

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.liveDataContent.observe(viewLifecycleOwner, handleCustomerChanged)

        viewModel.liveDataState.observe(viewLifecycleOwner, handleStateChanged)

        mainViewModel.liveDataCurrentScreen.observe(viewLifecycleOwner, handleScreenChanged)
    }

    /**
     * Runs on every customer update and on each Normal state, so the listeners are set again each
     * time the content is redrawn.
     */
    internal fun showCustomer(customer: User.Customer?) {
        updateCheckoutUi(customer)
        setupListeners()
    }

    /**
     * Both trip views are hidden first and shown only when a trip is present, so the same layout
     * switches cleanly between checkout mode and change-method mode.
     */
    private fun updateCheckoutUi(customer: User.Customer?) {
        val trip = navArgs.trip
        binding!!.groupPriceInfo.visibility = View.GONE
        binding!!.cardViewTripInfo.visibility = View.GONE

        if (trip != null) {
            binding!!.groupPriceInfo.visibility = View.VISIBLE
            binding!!.cardViewTripInfo.visibility = View.VISIBLE

            trip.startedAt?.let { date ->
                binding!!.textViewTripDate.text =
                    StringUtils.getShortFormatDatePretty(requireContext(), date)
                binding!!.textViewTripTime.text =
                    StringUtils.getFormatTimePretty(requireContext(), date)
            }
            // A missing duration is treated as 0, and the result is shown as its two parts joined
            // by a space.
            val durationSplitted = UnitSplittedUtils.getDurationPrettyPrint((trip.duration ?: 0).toLong())
            binding!!.textViewTripDuration.text = "${durationSplitted.first} ${durationSplitted.second}"
            val distanceSplitted = UnitSplittedUtils.getValuePrettyPrint(trip.distance ?: 0.0)
            // A missing distance is treated as 0.0. The two parts are joined by a space, and a
            // literal "m" is appended after the second part.
            binding!!.textViewTripDistance.text = "${distanceSplitted.first} ${distanceSplitted.second}m"

            // Addresses are resolved inside a coroutine tied to the fragment's lifecycle. A null
            // departure or arrival, or a place without a postal address, leaves that text empty.
            lifecycleScope.launch {
                binding!!.textViewTripStart.text = trip.departure?.let {
                    val place = Geocoder.getPlace(requireContext(), it)
                    place.postalAddress?.addressFull
                }
                binding!!.textViewTripEnd.text = trip.arrival?.let {
                    val place = Geocoder.getPlace(requireContext(), it)
                    place.postalAddress?.addressFull
                }
            }

            // The already-paid amount is always a zero amount in the total's currency. If the trip
            // has no pricing, total or currency, the text is null.
            val alreadyPayed = trip.pricing?.total?.currency?.let {
                MoneyAmount(0, it).prettyPrint(requireContext())
            }
            binding!!.textViewAlreadyPayed.text = alreadyPayed
            binding!!.textViewTotal.text = trip.pricing?.total.prettyPrint(requireContext())
            // The amount to pay is the full total, the same value shown on the total line.
            binding!!.textViewToPay.text = trip.pricing?.total.prettyPrint(requireContext())

            binding!!.textViewTitle.setText(R.string.payment_modal_checkout_title)
            binding!!.textViewSubtitle.setText(R.string.payment_modal_checkout_subtitle)
            binding!!.buttonPay.setText(R.string.payment_modal_checkout_cta_pay)
        }
        else {
            binding!!.textViewTitle.setText(R.string.payment_modal_change_method_title)
            binding!!.textViewSubtitle.setText(R.string.payment_modal_change_method_subtitle)
            binding!!.buttonPay.setText(R.string.payment_modal_change_method_cta_use_pm)
        }

        // A null customer counts as having no payment methods, which disables the pay button.
        val isEmptyPayments = customer?.paymentMethods.isNullOrEmpty()

        binding!!.layoutSpinner.apply {
            setPaymentMethods(customer?.paymentMethods ?: emptyList())
            setSelectedPaymentMethodId(customer?.defaultPaymentMethod)
        }
        binding!!.buttonPay.isEnabled = !isEmptyPayments
    }

    private fun setupListeners() {
        binding!!.buttonPay.setOnClickListener { submitPayment() }
        binding!!.layoutSpinner.setOnAddPaymentMethodListener(::navigateToPaymentMethods)
    }

    /**
     * Starts at 0 so handleScreenChanged can tell the first screen emission from a later return.
     */
    private var previousDestinationId = 0

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        ZoovLog.PAYMENT.i("Payment verification onActivityResult: $requestCode ; RESULT: ${resultCode == RESULT_OK} ; ${data?.extras.toLogs()}")

        val result = PaymentFactory.payment.handlePaymentResult(
            this,
            requestCode,
            data,
            object : PaymentResultCallback {
                override fun onPaymentSuccess(transactionId: String?, paymentMethodId: String?) {
                    showSuccessMessage(getString(R.string.payment_message_success))
                    if (navArgs.rentalId == null || viewModel.endRental(navArgs.rentalId!!) == null)
                        viewModel.setFinishedState()
                }

                override fun onPaymentCanceled() {
                    showErrorMessage(getString(R.string.error_payment_canceled))
                    viewModel.setErrorState()
                }

                override fun onPaymentFailed(transactionId: String?) {
                    showErrorMessage(getString(R.string.error_payment_could_not_be_processed))
                    viewModel.setErrorState()
                }

                override fun onPaymentError(e: Exception) {
                    ZoovLog.PAYMENT.e(e, "Payment result: ERROR")
                    showErrorMessage(getString(R.string.payment_message_method_action_canceled))
                    viewModel.setErrorState()
                }

            }
        )

        // A false result means the payment handler did not take this request, so it is reported as
        // an error.
        if (!result) {
            ZoovLog.PAYMENT.e("Payment result: ERROR NOT HANDLED BY STRIPE")
            showErrorMessage(getString(R.string.payment_message_method_action_canceled))
            viewModel.setErrorState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPaymentCheckoutBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * When the current back-stack entry is startAndConnectFragment and checkout has not finished,
     * the navigation is moved up one step as the fragment stops.
     */
    override fun onStop() {
        super.onStop()

        if (findNavController().currentBackStackEntry?.destination?.id == R.id.startAndConnectFragment
            && viewModel.liveDataState.value !is PaymentCheckoutViewModel.State.Finished)
            findNavController().navigateUp()
    }

    private fun showPaymentMethodError() {
        // The message depends on the mode: checkout asks for a method, while change-method shows
        // instructions.
        val error = if (navArgs.trip != null)
            getString(R.string.payment_modal_checkout_error_need_method)
        else
            getString(R.string.payment_modal_change_method_error_instruction)
        binding!!.layoutSpinner.setError(error)
    }

    private fun finishWithSuccess() {
        // The success value is written before dismissing, so the previous screen can read it from
        // its saved state under NAVIGATION_PAYMENT.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(NAVIGATION_PAYMENT, "success")
        requireDialog().dismiss()
    }

    /**
     * Opens the payment method list for selection. Coming back to this screen triggers
     * handleScreenChanged, which calls onResume.
     */
    private fun navigateToPaymentMethods() {
        // The first argument keeps its default value
        val directions = PaymentCheckoutFragmentDirections
            .actionListPaymentMethodFragment(canSelect = true, fromCheckout = true)
        findNavController().navigate(directions)
    }

    /**
     * Does nothing when no method is selected.
     */
    private fun submitPayment() {
        if (binding!!.layoutSpinner.selectedPaymentMethodId != null) {
            viewModel.payLastTrip(binding!!.layoutSpinner.selectedPaymentMethodId)
            ZoovLog.PAYMENT.i("Create payment intent to pay last trip")

            // Provider confirmation starts only when the payment info says it needs an action;
            // otherwise only the view model call above runs.
            if (navArgs.paymentInfo.status == PaymentInfo.Status.PAYMENT_NEEDS_ACTION)
                PaymentFactory.payment.confirmPayment(this, navArgs.paymentInfo.toPreAuthData())

            // Keeps the sheet from being dismissed while payment runs. The next state change in
            // handleStateChanged makes it cancelable again.
            requireDialog().setCancelable(false)
        }
    }

    companion object {
        /**
         * Key in the previous back-stack entry's saved state under which finishWithSuccess stores
         * "success".
         */
        const val NAVIGATION_PAYMENT = "payment"
    }
}
