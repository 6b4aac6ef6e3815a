/*
 * Shows the customer's payment cards and discounts in a swipe-to-refresh list. From it the user
 * can add either kind, open the wallet, or open a bottom sheet per card to delete it or make it
 * the default. The fragment observes two view-model LiveData streams: states drive the loader, an
 * optional auto-dismiss once a default card exists, and a rebuild of the shared item list the
 * adapter reads, while events become error messages. The binding exists only between onCreateView
 * and onDestroyView, so every handler that touches it must run inside that window. Coming back to
 * this screen from another destination restores the toolbar and reloads data.
 */
package io.quabevan.zoov.view.payment_method.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.quabevan.zoov.R
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.model.ServiceError
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.databinding.FragmentPaymentMethodListBinding
import io.quabevan.zoov.databinding.ModalCardOptionsBinding
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.network.model.user.User
import io.quabevan.zoov.utils.extension.context
import io.quabevan.zoov.utils.extension.navigateSafe
import io.quabevan.zoov.utils.extension.notEmpty
import io.quabevan.zoov.view.BaseBottomSheetDialogFragment
import io.quabevan.zoov.view.BaseFragmentOld
import io.quabevan.zoov.view.payment_method.list.PaymentManagementAdapter.Section
import io.quabevan.zoov.view.payment_method.list.PaymentManagementItemType.ItemPaymentMethod
import io.quabevan.zoov.viewmodel.NavigationData
import splitties.init.appCtx
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ListPaymentMethodFragment : BaseFragmentOld(),
    PaymentManagementAdapter.PaymentMethodsAdapterListener {

    private val viewModel: ListPaymentMethodViewModel by viewModels()
    private val args: ListPaymentMethodFragmentArgs by navArgs()
    private var _binding: FragmentPaymentMethodListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!
    /**
     * Last destination id reported by mainViewModel, where 0 means none seen yet, so the first
     * report never triggers a refresh.
     */
    private var currentDestinationId = 0

    /**
     * This same list instance is handed to the adapter in onViewCreated, and setView clears and
     * refills it in place, so reassigning it would leave the adapter on a stale list.
     */
    private val items = mutableListOf<PaymentManagementItemType>()
    private lateinit var adapter: PaymentManagementAdapter

    /**
     * Only ErrorMessage events produce output and every other event kind is ignored.
     */
    private fun handleEvent(event: ListPaymentMethodViewModel.Event) {
        when (event) {
            is ListPaymentMethodViewModel.Event.ErrorMessage -> {
                val error = event.throwable

                val ctx = binding.context
                // UnknownHostException and SocketTimeoutException are both IOException subclasses,
                // so any I/O failure shows the no-internet text, user-service errors get their own
                // message, and anything else gets the generic one.
                showErrorMessage(
                    when (error) {
                        is ServiceError.UserServiceError -> ErrorCode.getUserMessage(
                            ctx,
                            error,
                            0
                        )
                        is UnknownHostException, is IOException, is SocketTimeoutException -> ctx.getString(
                            io.quabevan.zoov.core.R.string.error_no_internet
                        )
                        else -> ctx.getString(io.quabevan.zoov.core.R.string.error_message_error_occurred)
                    }
                )
            }
            else -> {}
        }
    }

    private fun handleState(state: ListPaymentMethodViewModel.State) {
        ZoovLog.UI.i("Payment method list new state: ${state.javaClass.simpleName}")
        // Every state stops the pull-to-refresh spinner and shows either the loader or the list,
        // never both.
        binding.paymentMethodListSwipeRefreshLayout.isRefreshing = false
        binding.paymentMethodListSwipeRefreshLayout.visibility = if (state.isLoading) View.GONE else View.VISIBLE
        binding.paymentMethodListLayoutLoader.root.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        // When the navigation args request it and the customer already has a default card, the
        // screen leaves before rendering anything.
        if (state.customer?.defaultPaymentMethod != null && args.autoDismissOnDefaultPaymentMethod) {
            findNavController().navigateUp()
            return
        }

        // With no customer in the state, the list keeps whatever it last showed.
        state.customer?.let {
            setView(it, state.discounts)
        }
    }

    /**
     * The View parameter is unused and exists only so this matches the click-listener signature.
     */
    private fun popBack(view: View) {
        findNavController().popBackStack()
    }

    // Restores the toolbar and reloads data when coming back to this screen from another one
    private fun onDestinationChanged(data: NavigationData) {
        // Refreshes only when this screen becomes current after a different, known destination.
        // For example, returning from the add-card screen refreshes, but a first report (previous
        // 0) or a repeated report of this same id does not.
        if (data.destination.id == R.id.listPaymentMethodFragment &&
            currentDestinationId.let {
                it != R.id.listPaymentMethodFragment && it != 0
            }
        ) {
            binding.appbar.toolbar.toolbar.title = getString(R.string.payment_manage_methods_title)
            binding.appbar.toolbar.toolbar.setNavigationOnClickListener(::popBack)
            viewModel.refreshData()
        }
        // Recorded on every report so that the next comparison sees the latest destination.
        currentDestinationId = data.destination.id
    }

    private fun onWalletClicked(view: View) {
        // Forwards both navigation flags unchanged to the wallet screen.
        findNavController().navigateSafe(
            ListPaymentMethodFragmentDirections.actionWalletFragment(
                args.needDoubleReturn,
                args.needRecovery
            )
        )
    }

    private fun onRefresh() {
        viewModel.refreshData()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery at onDestroyView, matching the
        // binding's lifetime.
        viewModel.getLiveDataEvent().observe(viewLifecycleOwner, ::handleEvent)
        viewModel.getLiveDataState().observe(viewLifecycleOwner, ::handleState)
    }

    override fun onAddClicked(section: Section) {
        // Only the card route receives needDoubleReturn, and the discount route takes no
        // arguments.
        val action = when (section) {
            Section.CARD -> ListPaymentMethodFragmentDirections.actionAddPaymentMethodFragment(
                args.needDoubleReturn
            )
            Section.DISCOUNTS -> ListPaymentMethodFragmentDirections.actionAddDiscountFragment()
        }
        findNavController().navigateSafe(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaymentMethodListBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPaymentMethodClicked(
        paymentMethod: ItemPaymentMethod,
        view: View
    ) {
        // The sheet holds these callbacks only in fields, so they act on this fragment's view
        // model only for as long as this sheet instance lives.
        ModalCardOptions(paymentMethod).apply {
            setDeleteClickListener {
                viewModel.deletePaymentMethod(paymentMethod.paymentMethod)
            }
            setSetDefaultClickListener {
                viewModel.setDefaultPaymentMethod(paymentMethod.paymentMethod)
            }
            show(this@ListPaymentMethodFragment.requireFragmentManager(), "modal_card_options")
        }
    }

    override fun onResume() {
        super.onResume()

        // Reads the session customer, not the view-model state, and warns when cards exist but
        // none is marked default.
        SharingUserSession.customer?.let {
            if (!it.paymentMethods.isNullOrEmpty() && it.defaultPaymentMethod == null) {
                showErrorMessage(getString(R.string.payment_message_select_default_payment))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.appbar.toolbar.toolbar.title = getString(R.string.payment_manage_methods_title)
        binding.appbar.toolbar.toolbar.setNavigationOnClickListener(::popBack)

        val dividerItemDecoration =
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        val drawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.item_recycler_view_divider_transparent
        )
        drawable?.let {
            dividerItemDecoration.setDrawable(it)
        }
        binding.paymentMethodListRecyclerView.addItemDecoration(dividerItemDecoration)
        binding.paymentMethodListRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = PaymentManagementAdapter(requireContext(), items)
            .apply {
                setListener(this@ListPaymentMethodFragment)
            }
        binding.paymentMethodListRecyclerView.adapter = adapter

        // Kept hidden until the first state arrives, after which handleState controls visibility.
        binding.paymentMethodListSwipeRefreshLayout.visibility = View.GONE
        setupRefresh()

        mainViewModel.liveDataCurrentScreen.observe(viewLifecycleOwner, ::onDestinationChanged)

        binding.walletCta.setOnClickListener(::onWalletClicked)
        // Falls back to a zero amount when no customer is in the session.
        binding.walletValue.text =
            (SharingUserSession.customer?.getPriceWithTwoDecimals(requireContext())
                ?: MoneyAmount.prettyPrint(0, requireContext()))
        // A missing wallet config counts as disabled, because only an explicit true keeps the
        // wallet background.
        if (RemoteConfigHelper.getWalletConfig()?.enabled != true) {
            binding.paymentMethodListSwipeRefreshLayout.setBackgroundColor(
                ContextCompat.getColor(
                    appCtx, R.color.white
                )
            )
            binding.walletBackground.visibility = View.GONE
        }
    }

    private fun setupRefresh() {
        binding.paymentMethodListSwipeRefreshLayout.setOnRefreshListener(::onRefresh)
    }

    /**
     * Rebuilds the whole list as a card section followed by a discount section, each with a header
     * and either its entries or an add button. For example, two cards and no qualifying discounts
     * give header, card, card, header, button, which is five items.
     */
    fun setView(customer: User.Customer, discounts: List<Pricing>) {
        // Unlike handleState, this does not return, so the list is still rebuilt after navigateUp.
        if (customer.defaultPaymentMethod != null && args.autoDismissOnDefaultPaymentMethod) {
            findNavController().navigateUp()
        }

        binding.paymentMethodListSwipeRefreshLayout.isRefreshing = false
        items.clear()
        items.add(
            PaymentManagementItemType.HeaderWithAdd(
                R.string.payment_manage_methods_header_payment,
                R.drawable.ic_add_circle,
                Section.CARD
            )
        )
        // A card is marked default when its id equals the customer's defaultPaymentMethod. When
        // the cards list is null, or notEmpty gives null, an add-card button is shown instead.
        customer.paymentMethods?.notEmpty()?.let { methods ->
            methods.forEach {
                items.add(
                    PaymentManagementItemType.ItemPaymentMethod(
                        it,
                        it.id == customer.defaultPaymentMethod
                    )
                )
            }
        } ?: run {
            items.add(
                PaymentManagementItemType.ButtonAdd(
                    0,
                    R.string.payment_manage_methods_add_new,
                    Section.CARD
                )
            )
        }

        items.add(
            PaymentManagementItemType.HeaderWithAdd(
                R.string.payment_manage_methods_header_discounts,
                R.drawable.ic_add_circle,
                Section.DISCOUNTS
            )
        )
        // Only user discounts and user or role prepaid packs are listed, and other pricing kinds
        // are dropped before the empty check.
        discounts.filter { it.type == Pricing.Kind.USER_DISCOUNT || it.type == Pricing.Kind.USER_PREPAID_PACK || it.type == Pricing.Kind.ROLE_PREPAID_PACK }.notEmpty()
            ?.let { discounts ->
                discounts.forEach {
                    items.add(
                        PaymentManagementItemType.ItemDiscount(
                            it
                        )
                    )
                }
            } ?: run {
            items.add(
                PaymentManagementItemType.ButtonAdd(
                    0,
                    R.string.payment_manage_methods_add_new_discount,
                    Section.DISCOUNTS
                )
            )
        }

        // A full refresh is needed because every item may have changed.
        adapter.notifyDataSetChanged()
    }

    /**
     * Bottom sheet listing a card's number, expiry and brand, with set-default, delete and cancel
     * actions. The system recreates it (rotation, restored process) with no card and no
     * listeners, and then it closes.
     */
    class ModalCardOptions(
        private val data: ItemPaymentMethod? = null
    ) : BaseBottomSheetDialogFragment() {
        /**
         * These callbacks are not saved with the fragment state, so a recreated sheet has none and
         * its buttons only close it.
         */
        private var deleteListener: ((View) -> Unit)? = null
        private var setDefaultListener: ((View) -> Unit)? = null
        private var _binding: ModalCardOptionsBinding? = null
        private val binding get() = _binding!!

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            _binding = ModalCardOptionsBinding.inflate(inflater, container, false)
            return binding.root
        }

        override fun onDestroyView() {
            super.onDestroyView()
            _binding = null
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(binding.root, savedInstanceState)
            // A sheet recreated without card data closes right away.
            val data = data ?: return dismiss()

            // Set-default is disabled when the card is already the default.
            binding.modalCardOptionsButtonSetDefault.isEnabled = !data.isDefault

            binding.modalCardOptionsTextViewCardNumber.text =
                "**** ${data.paymentMethod.last4}"
            // Both fields are zero-padded to at least two digits. For example, month 3 and year 27
            // give "03/27", while a four-digit year prints in full, so month 3 and year 2027 give
            // "03/2027".
            binding.modalCardOptionsTextViewCardDate.text =
                String.format(
                    "%02d/%02d",
                    data.paymentMethod.expirationMonth,
                    data.paymentMethod.expirationYear
                )
            binding.modalCardOptionsImageViewBrand.setImageResource(
                when (data.paymentMethod.brand) {
                    // Resource 0 leaves the brand image empty.
                    null -> 0
                    PaymentMethod.CardProvider.VISA -> R.drawable.card_visa_small_mono
                    PaymentMethod.CardProvider.MASTERCARD -> R.drawable.card_mastercard_small_mono
                    PaymentMethod.CardProvider.AMERICAN_EXPRESS -> R.drawable.card_amex_small_mono
                }
            )

            // Each action runs its callback only if one was set, then closes the sheet.
            binding.modalCardOptionsButtonSetDefault.setOnClickListener {
                setDefaultListener?.invoke(it)
                dismiss()
            }

            binding.modalCardOptionsImageButtonDelete.setOnClickListener {
                deleteListener?.invoke(it)
                dismiss()
            }
            binding.modalCardOptionsButtonCancel.setOnClickListener {
                dismiss()
            }
        }

        /**
         * The callback is read at click time, so it only needs to be set before the user taps.
         */
        fun setDeleteClickListener(function: (View) -> Unit) {
            deleteListener = function
        }

        fun setSetDefaultClickListener(function: (View) -> Unit) {
            setDefaultListener = function
        }
    }
}
