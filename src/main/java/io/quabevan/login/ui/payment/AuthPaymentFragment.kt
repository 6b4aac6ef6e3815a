package io.quabevan.login.ui.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import io.quabevan.login.databinding.FragmentAuthPaymentBinding
import io.quabevan.login.ui.LoginFlowConfigProvider
import io.quabevan.login.ui.payment.AddPaymentMethodViewModel.State
import io.quabevan.login.ui.utils.setupAppbarProgress
import io.quabevan.utils.hideKeyBoard
import io.quabevan.zoov.core.utils.dp
import io.quabevan.zoov.core.utils.log.Progress
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.core.utils.log.isLeasingVariant
import io.quabevan.zoov.payment.domain.PreAuthData
import io.libraries.actions.Actions
import io.libraries.actions.startActivityAndFinishCurrent

class AuthPaymentFragment : Fragment() {
    private val args by navArgs<AuthPaymentFragmentArgs>()
    private val viewModel by viewModels<AddPaymentMethodViewModel>()
    private var _binding: FragmentAuthPaymentBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so only touch it from view callbacks.
     */
    private val binding get() = _binding!!

    private fun onContinueClicked(v: View) {
        viewModel.createPaymentMethod(this, binding.addPaymentCardView, true)
    }

    private fun onStateChanged(state: State?) {
        // Both indicators are hidden first so each state shows only what its branch turns back on.
        binding.layoutLoader.isVisible = false
        binding.textViewError.isVisible = false

        when (state) {
            is State.FillData -> {

            }
            is State.Loader -> {
                binding.layoutLoader.isVisible = true
                view?.apply { hideKeyBoard(this) }
            }
            is State.Error -> {
                binding.textViewError.isVisible = true
                binding.textViewError.text = state.message
            }
            is State.ErrorRes -> {
                binding.textViewError.isVisible = true
                binding.textViewError.text = getString(state.message)
            }
            is State.Success -> {
                view?.apply { hideKeyBoard(this) }
                exitFlow()
            }
            is State.AuthRequired -> {
                // The loader stays visible while the payment method is being authenticated.
                binding.layoutLoader.isVisible = true
                startAuthentication(state.preAuthData)
            }
            else -> {}
        }
    }

    private fun startAuthentication(data: PreAuthData) {
        // Returns when the fragment is no longer attached to a context.
        context.takeIf { it != null } ?: return
        viewModel.authenticatePaymentMethod(this@AuthPaymentFragment, data)
    }

    private fun setupListeners() {
        binding.apply {
            buttonSkip.setOnClickListener { exitFlow(it) }
            buttonContinue.setOnClickListener { onContinueClicked(it) }
        }
    }

    private fun setupViews() {
        binding.apply {
            // appbar
            val size = LoginFlowConfigProvider.loginConfig.screens.size
            setupAppbarProgress(
                root = this@AuthPaymentFragment,
                binding = appbar,
                menuItems = 0,
                progress = Progress(
                    length = size,
                    currentScreen = size
                )
            )

            // errors
            textViewError.isVisible = false
            content.isVisible = true
            content.alpha = 1f

            // loader
            layoutLoader.translationZ = requireContext().dp(42)
            layoutLoader.isVisible = false
        }

        binding.addPaymentCardView.apply {
            initView()
            initListeners()
            // The card view's own create button is removed because buttonContinue triggers
            // creation through the view model.
            removeDefault()
            removeCreatePaymentMethodButton()
        }
    }

    private fun exitFlow(v: View? = null) {
        // Leasing builds restart at the splash screen and close this activity; other builds just
        // finish it.
        if (isLeasingVariant()) {
            startActivityAndFinishCurrent(
                requireActivity(),
                Actions.openSplashIntent(requireContext())
            )
        } else {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAuthPaymentBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupListeners()

        hideKeyBoard(view)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to the view lifecycle, so updates stop once the view is gone and binding is never
        // read without a view.
        viewModel.liveDataState.observe(viewLifecycleOwner, { onStateChanged(it) })

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result can arrive after the fragment is detached; it is then ignored.
        context.takeIf { it != null } ?: return
        ZoovLog.PAYMENT.i("Setup payment method result: ${resultCode == Activity.RESULT_OK} ; ${data?.extras}")

        viewModel.handlePaymentResult(this, requestCode, data, resultCode)
    }
}
