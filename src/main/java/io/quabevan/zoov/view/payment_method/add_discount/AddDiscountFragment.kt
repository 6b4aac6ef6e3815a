/*
 * Shows a screen where the user types a discount code and sends it to AddDiscountViewModel, and
 * the view model's liveDataState then drives the screen through handleState. The binding lives
 * from onCreateView to onDestroyView, and state is observed with viewLifecycleOwner so that
 * updates stop together with the view. An empty field is rejected locally with a toast before the
 * view model is called. A Success state closes the screen by navigating up.
 */
package io.quabevan.zoov.view.payment_method.add_discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import io.quabevan.zoov.R
import io.quabevan.zoov.core.utils.dp
import io.quabevan.zoov.core.utils.extensions.hideKeyBoard
import io.quabevan.zoov.core.utils.extensions.showKeyboard
import io.quabevan.zoov.databinding.FragmentPaymentAddDiscountBinding
import io.quabevan.zoov.view.BaseFragment

class AddDiscountFragment : BaseFragment<BaseFragment.BaseFragmentListener>() {
    private val viewModel by viewModels<AddDiscountViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window,
     * so any callback that touches views must run while the view exists.
     */
    private var binding: FragmentPaymentAddDiscountBinding? = null
    private fun getBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentPaymentAddDiscountBinding.inflate(inflater)
        return getBinding().root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so states are not delivered after onDestroyView has cleared
        // binding.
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
        // The keyboard is opened in onViewCreated, so it is hidden when the screen stops being
        // active.
        view?.let { it.hideKeyBoard() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar(getBinding().appbar.toolbar, R.string.discount_add_title)

        // The loader overlay gets a translationZ so it draws above the other views in the layout.
        requireContext().dp(20).also { zIndex ->
            getBinding().layoutLoader.root.translationZ = zIndex
        }

        getBinding().editText.showKeyboard()
        getBinding().createPaymentMethodButton.setOnClickListener { onSubmitClicked(it) }
    }

    private fun handleState(state: AddDiscountViewModel.State) {
        // Each state hides the loader first, so only Loader leaves it shown; for example, Loader
        // followed by Error removes the overlay before the message appears.
        getBinding().layoutLoader.root.visibility = View.GONE
        when (state) {
            is AddDiscountViewModel.State.FillData -> {}
            is AddDiscountViewModel.State.Loader -> {
                // Hides the keyboard so it does not cover the loader while the request runs.
                view?.let { it.hideKeyBoard() }
                getBinding().layoutLoader.root.visibility = View.VISIBLE
            }
            is AddDiscountViewModel.State.Error -> showErrorMessage(state.message)
            is AddDiscountViewModel.State.Success -> {
                view?.let { it.hideKeyBoard() }
                findNavController().navigateUp()
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        submitDiscountCode()
    }

    private fun submitDiscountCode() {
        val discountCode = getBinding().editText.text.toString()
        // Only a truly empty field is caught here; a field holding just spaces is passed to the
        // view model.
        if (discountCode.isEmpty()) {
            Toast.makeText(context, R.string.discount_add_empty_field, Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.addDiscountCode(discountCode)
    }
}
