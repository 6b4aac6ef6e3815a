/*
 * Lets the user top up a wallet by tapping a preset amount or typing one, checks it against the
 * provider account's limits in cents, and passes it to WalletViewModel.depositMoney. onViewCreated
 * sets up the payment handler, the observers, the current balance and the preset amount cards,
 * then requests the provider account. The view model's state then drives the screen: it shows the
 * loader, opens the payment through walletPayment, shows errors, or leaves the screen once the
 * deposit succeeds.
 */
package io.quabevan.zoov.view.payment_method.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.quabevan.zoov.R
import io.quabevan.zoov.api.payment.model.ProviderAccount
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.databinding.FragmentWalletBinding
import io.quabevan.zoov.databinding.IncludeAssumptionWalletBinding
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.payment.IWalletPayment
import io.quabevan.zoov.payment.PaymentFactory
import io.quabevan.zoov.payment.WalletPaymentCallback
import io.quabevan.zoov.view.BaseFragment
import java.util.Currency
import kotlin.math.round

class WalletFragment : BaseFragment<BaseFragment.BaseFragmentListener>() {

    private var _binding: FragmentWalletBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView has inflated the layout or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)
    private val args: WalletFragmentArgs by navArgs()

    private val viewModel: WalletViewModel by viewModels()

    /**
     * Null when PaymentFactory supplies no wallet payment, in which case the StripeUI state only
     * hides the loader.
     */
    private var walletPayment: IWalletPayment? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWalletBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar(binding.appbar.toolbar, R.string.wallet_topup_title)
        // Only a completed payment is reported back to the view model, which moves the state on.
        // Failure and cancellation just show a message here.
        walletPayment = PaymentFactory.getWalletPayment()?.apply {
            init(this@WalletFragment, object : WalletPaymentCallback {
                override fun onPaymentCompleted() {
                    viewModel.onAuthenticatePaymentMethodResult()
                    ZoovLog.PAYMENT.i("Payment sheet resultCompleted")
                }

                override fun onPaymentFailed(error: Throwable) {
                    showErrorMessage(getString(R.string.error_message_error_occurred))
                    ZoovLog.PAYMENT.i("Payment sheet resultError: $error")
                }

                override fun onPaymentCanceled() {
                    showErrorMessage(getString(R.string.error_payment_canceled))
                    ZoovLog.PAYMENT.i("Payment sheet resultCanceled")
                }
            })
        }
        binding.amountCTA.setOnClickListener { onDepositClicked() }
        // Both observers are tied to viewLifecycleOwner, so they stop before onDestroyView clears
        // _binding and cannot touch a missing binding.
        viewModel.liveDataState.observe(viewLifecycleOwner) { onStateChanged(it) }
        viewModel.liveDataProviderAccount.observe(viewLifecycleOwner) { showBulletPoints(it) }
        // With no customer in the session, a formatted zero is shown instead of a balance.
        binding.walletValue.text = SharingUserSession.customer?.getPriceWithTwoDecimals(requireContext())
            ?: MoneyAmount.prettyPrint(0f, requireContext())
        // Called after the observers are registered. The loaded account fills the bullet points
        // and supplies the deposit limits that onDepositClicked reads.
        viewModel.getProviderAccount()
        bindAssumptions()
    }

    private fun bindAssumptions(){
        val walletConfig = RemoteConfigHelper.getWalletConfig()
        val values = walletConfig?.assumptions
        binding.amountAssumption1.walletAssumptionsValue.text = values?.getOrElse(0) { 0 }.toString()
        binding.amountAssumption2.walletAssumptionsValue.text = values?.getOrElse(1) { 0 }.toString()
        binding.amountAssumption3.walletAssumptionsValue.text = values?.getOrElse(2) { 0 }.toString()
        binding.amountAssumption4.walletAssumptionsValue.text = values?.getOrElse(3) { 0 }.toString()
        bindAssumption(binding.amountAssumption1,0)
        bindAssumption(binding.amountAssumption2,1)
        bindAssumption(binding.amountAssumption3,2)
        bindAssumption(binding.amountAssumption4,3)
        // Currency.getInstance throws IllegalArgumentException if the resource string is not a
        // valid ISO 4217 code.
        binding.currency.text = Currency.getInstance(getString(R.string.default_currency)).symbol
    }
    /**
     * value is in cents and falls back to 0 when the config or the index i is missing.
     */
    private fun bindAssumption(amountAssumption: IncludeAssumptionWalletBinding,i: Int){
        val walletConfig = RemoteConfigHelper.getWalletConfig()
        val value = walletConfig?.assumptions?.getOrNull(i) ?: 0
        amountAssumption.walletAssumptionsValue.text = MoneyAmount.prettyNoFractionDigitsPrint(value,requireContext())
        // Returning true consumes every touch, so the card handles its own press feedback and does
        // not depend on click handling.
        amountAssumption.root.setOnTouchListener { _, event ->
            context?.let { context ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        amountAssumption.amountCardview.strokeColor = ContextCompat.getColor(context,R.color.primary)
                    }
                    MotionEvent.ACTION_UP -> {
                        amountAssumption.amountCardview.strokeColor = ContextCompat.getColor(context,R.color.white)
                        // Integer division turns cents into whole units, for example 1550 gives
                        // "15", so any fractional cents are dropped from the filled-in amount.
                        binding.amountEditText.setText((value / 100).toString())
                    }
                }
            }
            true
        }

    }

    private fun showLoader() {
        binding.loader.root.visibility = View.VISIBLE
    }

    private fun onDepositClicked() {
        // Empty or non-numeric text gives null and so the no-amount error. For example, "12.5"
        // becomes 1250 cents.
        val amount = binding.amountEditText.text.toString().toDoubleOrNull()
        // Rounded so that amounts like 1.15 are not truncated to 114 cents
        val amountInCents = amount?.times(100)?.let { round(it) }?.toInt()
        if (amountInCents == null) {
            showErrorMessage(getString(R.string.wallet_topup_no_amount_error))
            return
        }
        val account = viewModel.liveDataProviderAccount.value
        // Limits are in cents and both bounds are inclusive. Until the account has loaded, the
        // defaults allow 50 to 100000 cents, that is 0.50 to 1000.00.
        val minimumWalletDeposit = account?.minimumWalletDeposit ?: 50
        val maximumWalletDeposit = account?.maximumWalletDeposit ?: 100000

        if (amountInCents < minimumWalletDeposit) {
            showErrorMessage(getString(R.string.wallet_topup_less_than_min_error))
        } else if (amountInCents > maximumWalletDeposit) {
            showErrorMessage(getString(R.string.wallet_topup_more_than_max_error))
        } else {
            viewModel.depositMoney(amountInCents)
        }
    }

    /**
     * Handles each state pushed by the view model. StripeUI carries the deposit that opens the
     * payment handler, and Success chooses where to navigate from the navigation arguments.
     */
    private fun onStateChanged(state: WalletViewModel.State) {
        when (state) {
            WalletViewModel.State.Loading -> {
                showLoader()
            }
            is WalletViewModel.State.StripeUI -> {
                binding.loader.root.visibility = View.GONE
                walletPayment?.initPayment(state.deposit)
            }
            is WalletViewModel.State.Normal -> {
                binding.loader.root.visibility = View.GONE
            }
            is WalletViewModel.State.Error -> {
                showErrorMessage(state.error)
            }
            WalletViewModel.State.Success -> {
                // needRecovery takes precedence and restarts at the splash loading screen.
                // needDoubleReturn pops two back-stack entries, skipping the screen that opened
                // this one.
                if (args.needRecovery) {
                    findNavController().navigate(WalletFragmentDirections.actionGlobalSplashLoadingFragment())
                } else if (args.needDoubleReturn) {
                    findNavController().popBackStack()
                    findNavController().popBackStack()
                } else {
                    findNavController().popBackStack()
                }
            }
        }
    }

    private fun showBulletPoints(account: ProviderAccount) {
        // Missing minimums fall back to 50 before formatting with prettyPrint.
        val minimumWalletToStart = account.minimumWalletToStart?.toFloat() ?: 50f
        val minimumWalletToSubscribe = account.minimumWalletToSubscribe?.toFloat() ?: 50f
        val minimumWalletToStartString =
            MoneyAmount.prettyPrint(minimumWalletToStart, requireContext())
        val minimumWalletToSubscribeString =
            MoneyAmount.prettyPrint(minimumWalletToSubscribe, requireContext())
        binding.walletBulletpoint1.text = "• " + getString(R.string.wallet_topup_bulletpoint_1)
        binding.walletBulletpoint2.text = "• " + getString(R.string.wallet_topup_bulletpoint_2)
        binding.walletBulletpoint3.text =
            "• " + getString(R.string.wallet_topup_bulletpoint_3, minimumWalletToStartString)
        binding.walletBulletpoint4.text =
            "• " + getString(R.string.wallet_topup_bulletpoint_4, minimumWalletToSubscribeString)
    }

}
