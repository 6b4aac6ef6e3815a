/*
 * Runs the checkout sheet through two LiveData holders: the customer and a single State.
 * Construction and every onResume reload the customer from PaymentService, showing Loader until
 * the call settles. A failed load only logs and returns to Normal, so the last customer stays on
 * screen. payLastTrip pays the saved-state paymentInfo with the chosen method. On success it hands
 * the "rentalId" argument to endRental, or goes straight to Finished when that argument is absent.
 * Every failure path ends in ErrorMessage.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.user.User
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * The checkout of a pending payment (the screen's `paymentInfo` argument): the customer's payment
 * methods, then the payment with the selected one, then the rental end when a rental is given.
 */
class PaymentCheckoutViewModel(
    application: Application,
    private val stateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Normal is idle, Loader covers any running request, and ErrorMessage is a failure. Finished
     * is set only by setFinishedState, which runs after a paid payment and, when a rental is
     * given, after the rental has ended.
     */
    sealed class State {
        object Normal : State()
        object Loader : State()
        object ErrorMessage : State()
        object Finished : State()
    }

    /**
     * Seeded from SharingUserSession.customer, so the sheet can show methods before the first load
     * answers; the value may be null.
     */
    private val contentLiveData = MutableLiveData<User.Customer?>(SharingUserSession.customer)
    private val stateLiveData = MutableLiveData<State>(State.Normal)

    val liveDataContent: LiveData<User.Customer?>
        get() = contentLiveData

    val liveDataState: LiveData<State>
        get() = stateLiveData

    /**
     * Read from the saved-state handle on every access rather than cached, so it always reflects
     * the current "paymentInfo" entry; it is null when that entry is absent.
     */
    private val paymentInfo: PaymentInfo?
        get() = stateHandle.get<PaymentInfo>("paymentInfo")

    /**
     * The first load is started at construction, so state is Loader as soon as the view model
     * exists.
     */
    init {
        loadCustomer()
    }

    /** Back on the sheet (e.g. from the payment methods list): the methods are read again. */
    fun onResume() {
        loadCustomer()
    }

    private fun loadCustomer() {
        stateLiveData.value = State.Loader
        // Both outcomes return to Normal; only success replaces the customer.
        PaymentService.getCustomerInfo()
            .subscribeBy(
                onError = {
                    ZoovLog.PAYMENT.e(it, "Checkout customer")
                    stateLiveData.value = State.Normal
                },
                onSuccess = {
                    contentLiveData.value = it.customer
                    stateLiveData.value = State.Normal
                }
            )
    }

    /**
     * A payment that needs action is confirmed with the provider by the screen, whose result ends
     * the Loader; any other is paid again with the method selected on the screen.
     */
    fun payLastTrip(methodId: String?) {
        // Loader is set before any check, so each early exit below must either leave it for a
        // caller or replace it.
        stateLiveData.value = State.Loader
        val info = paymentInfo
        // Returns with Loader still set; setFinishedState and setErrorState are public so a caller
        // outside can end it.
        if (info?.status == PaymentInfo.Status.PAYMENT_NEEDS_ACTION) return
        val paymentId = info?.paymentId
        // With no payment id or no selected method, the state goes straight to ErrorMessage and no
        // request is sent.
        if (paymentId == null || methodId == null) {
            setErrorState()
            return
        }
        // Only a PAYMENT_SUCCEEDED result continues. If "rentalId" is set, endRental runs. When
        // endRental returns null because there is no user id, the elvis falls through to
        // setFinishedState, so both a missing rentalId and a missing user end as Finished.
        PaymentService.payPayment(paymentId, methodId)
            .subscribeBy(
                onError = {
                    ZoovLog.PAYMENT.e(it, "Pay last trip")
                    setErrorState()
                },
                onSuccess = {
                    if (it.status != PaymentInfo.Status.PAYMENT_SUCCEEDED) setErrorState()
                    else stateHandle.get<String>("rentalId")?.let { rentalId -> endRental(rentalId) } ?: setFinishedState()
                }
            )
    }

    /** Ends the rental, then Finished; null (nothing sent) without a signed-in user. */
    fun endRental(rentalId: String): Disposable? {
        // Returning before Loader is set leaves the current state untouched when no user id can be
        // read from the token.
        val userId = Session.userIdFromToken ?: return null
        stateLiveData.value = State.Loader
        return PaymentService.endRental(rentalId, userId)
            .subscribeBy(
                onError = {
                    ZoovLog.PAYMENT.e(it, "End rental")
                    setErrorState()
                },
                onComplete = { setFinishedState() }
            )
    }

    /**
     * Public so that requests started outside this class can also close the sheet's flow.
     */
    fun setFinishedState() {
        stateLiveData.value = State.Finished
    }

    /**
     * Public for the same reason as setFinishedState.
     */
    fun setErrorState() {
        stateLiveData.value = State.ErrorMessage
    }
}
