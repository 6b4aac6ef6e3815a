/*
 * Lets the user enter a card in a dialog and create a payment method through
 * AddPaymentMethodViewModel. Pressing the card view's button calls buttonClicked, which hands the
 * card view and the checkbox state to createPaymentMethod. The view model answers through
 * liveDataState: AuthRequired starts authenticatePaymentMethod with this fragment, and the result
 * arriving in onActivityResult is passed on to handlePaymentResult. FLAG_SECURE is set on the
 * activity window while the fragment is resumed and cleared when it pauses. On Success it
 * navigates up once, or twice when the needDoubleReturn argument is set.
 */
package io.quabevan.zoov.view.payment_method.add_payment_method

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.quabevan.zoov.R
import io.quabevan.zoov.core.utils.dp
import io.quabevan.zoov.core.utils.extensions.hideKeyBoard
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.databinding.FragmentPaymentMethodAddBinding
import io.quabevan.zoov.view.BaseDialogFragment

class AddPaymentMethodFragment : BaseDialogFragment() {

    private val navArgs by navArgs<AddPaymentMethodFragmentArgs>()
    private val viewModel by viewModels<AddPaymentMethodViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView; handleState and buttonClicked
     * dereference it through getBinding.
     */
    private var binding: FragmentPaymentMethodAddBinding? = null
    private fun getBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPaymentMethodAddBinding.inflate(inflater)
        return getBinding().root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.liveDataState.observe(viewLifecycleOwner) {
            handleState(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        view?.let { it.hideKeyBoard() }
        // Clears the secure flag when the fragment pauses, so other screens in the same activity
        // are not affected by it.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onResume() {
        super.onResume()
        // Keeps the card details out of screenshots and screen captures while the form is visible;
        // paired with the clear in onPause.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar(getBinding().appbar.toolbar, R.string.payment_add_method_card_title)

        requireContext().dp(20).also { zIndex ->
            getBinding().layoutLoader.root.translationZ = zIndex
        }
        with(getBinding().addPaymentCardView) {
            initView()
            // The card view calls buttonClicked when its submit button is pressed.
            initListeners(this@AddPaymentMethodFragment::buttonClicked)
        }
    }

    private fun handleState(state: AddPaymentMethodViewModel.State) {
        getBinding().layoutLoader.root.visibility = View.GONE
        // Each state clears the loader and the inline error first, so an old error goes away when
        // a new request starts.
        getBinding().addPaymentCardView.binding.createPaymentMethodTextViewError.visibility = View.GONE
        when (state) {
            is AddPaymentMethodViewModel.State.FillData -> {}
            is AddPaymentMethodViewModel.State.Loader -> {
                view?.let { it.hideKeyBoard() }
                getBinding().layoutLoader.root.visibility = View.VISIBLE
            }
            is AddPaymentMethodViewModel.State.Error -> {
                getBinding().addPaymentCardView.binding.createPaymentMethodTextViewError.visibility = View.VISIBLE
                getBinding().addPaymentCardView.binding.createPaymentMethodTextViewError.text =
                    state.message
            }
            is AddPaymentMethodViewModel.State.Success -> {
                view?.let { it.hideKeyBoard() }
                findNavController().navigateUp()
                // When needDoubleReturn is true, the screen below is popped as well, two
                // destinations in all.
                if (navArgs.needDoubleReturn) {
                    findNavController().navigateUp()
                }
            }
            is AddPaymentMethodViewModel.State.AuthRequired -> {
                // Set again after the reset above, so the loader stays up during the
                // authentication step.
                getBinding().layoutLoader.root.visibility = View.VISIBLE
                context?.let {
                    // Copies the card view's default choice onto preAuthData before
                    // authenticating, so the data sent to the view model carries it.
                    state.preAuthData.isDefault = getBinding().addPaymentCardView.isDefault()
                    viewModel.authenticatePaymentMethod(this, state.preAuthData)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Logs whether the result was RESULT_OK, together with the intent extras.
        ZoovLog.PAYMENT.i("Setup payment method result: ${resultCode == Activity.RESULT_OK} ; ${intent?.extras}")
        context?.let {
            // Forwards the request code, result code and intent unchanged; skipped when the
            // fragment has no context.
            viewModel.handlePaymentResult(this, requestCode, intent, resultCode)
        }
    }

    private fun buttonClicked() {
        viewModel.createPaymentMethod(
            this,
            getBinding().addPaymentCardView,
            getBinding().addPaymentCardView.binding.createPaymentMethodCheckBox.isChecked
        )
    }
}
