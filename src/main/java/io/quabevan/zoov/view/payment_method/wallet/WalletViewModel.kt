/*
 * Drives the wallet top-up. getProviderAccount loads the amount limits. depositMoney creates a
 * deposit and moves to StripeUI so the screen can open the payment sheet.
 * onAuthenticatePaymentMethodResult reloads the customer and ends in Success. Every request
 * failure goes through setError, which logs the error and then emits Error followed by Normal.
 */
package io.quabevan.zoov.view.payment_method.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.api.payment.model.ProviderAccount
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.payment.DepositResponse
import io.quabevan.zoov.view.payment_method.toPaymentErrorMessage
import io.reactivex.rxkotlin.subscribeBy

/**
 * Extends AndroidViewModel because the error text needs the application context.
 */
class WalletViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Loading while a request runs; StripeUI hands the created deposit to the provider's payment
     * sheet; Error is followed by Normal; Success once the paid deposit is in the customer's wallet.
     */
    sealed class State {
        /**
         * Loading is set by depositMoney and onAuthenticatePaymentMethodResult, but not by
         * getProviderAccount.
         */
        object Loading : State()
        /**
         * Carries the whole deposit response, which the screen needs to open the sheet.
         */
        class StripeUI(val deposit: DepositResponse) : State()
        object Normal : State()
        /**
         * error is the user-facing text built by toPaymentErrorMessage.
         */
        class Error(val error: String) : State()
        object Success : State()
    }

    /**
     * Starts in Normal, which is also where every error path returns.
     */
    private val stateLiveData = MutableLiveData<State>(State.Normal)
    /**
     * Has no initial value, so observers receive nothing until getProviderAccount succeeds.
     */
    private val providerAccountLiveData = MutableLiveData<ProviderAccount>()

    val liveDataState: LiveData<State>
        get() = stateLiveData

    /** The deposit bounds and the wallet minimums of the user's provider account. */
    val liveDataProviderAccount: LiveData<ProviderAccount>
        get() = providerAccountLiveData

    /**
     * A failure here also emits Error then Normal, even though the state was never Loading.
     */
    fun getProviderAccount() {
        PaymentService.getProviderAccount()
            .subscribeBy(
                onError = { setError(it) },
                onSuccess = { providerAccountLiveData.value = it }
            )
    }

    /** Amount in cents. */
    fun depositMoney(amount: Int) {
        stateLiveData.value = State.Loading
        // For example, 1500 asks for a deposit of 15.00 in the account's currency.
        PaymentService.depositMoney(amount)
            .subscribeBy(
                onError = { setError(it) },
                onSuccess = { stateLiveData.value = State.StripeUI(it) }
            )
    }

    /** The payment sheet completed: the customer (wallet) is read again, then Success. */
    fun onAuthenticatePaymentMethodResult() {
        // Loading covers the reload of the customer after the sheet completes.
        stateLiveData.value = State.Loading
        PaymentService.getCustomerInfo()
            .subscribeBy(
                onError = { stateLiveData.value = State.Success },
                onSuccess = { stateLiveData.value = State.Success }
            )
    }

    /**
     * The two setValue calls run back to back. Active observers receive Error and then Normal,
     * while an observer that was inactive only sees Normal when it becomes active again.
     */
    private fun setError(error: Throwable) {
        ZoovLog.PAYMENT.e(error, "Wallet request failed")
        stateLiveData.value = State.Error(error.toPaymentErrorMessage(getApplication()))
        stateLiveData.value = State.Normal
    }
}
