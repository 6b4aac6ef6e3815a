/*
 * Adds a payment method for the signed-in user and publishes each step as a State through one
 * LiveData. createPaymentMethod checks the card form, asks PaymentFactory.payment to create the
 * method, and passes the returned token or id to savePaymentMethod, which registers it with
 * PaymentService. The backend answer becomes Success, Error or AuthRequired. For AuthRequired, the
 * UI calls authenticatePaymentMethod with the PreAuthData and sends the activity result back
 * through handlePaymentResult, which ends in loadCustomerInfo. The state starts at FillData and
 * shows Loader while work runs.
 */
package io.quabevan.login.ui.payment

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.model.ServiceError
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.user.User
import io.quabevan.zoov.payment.PaymentFactory
import io.quabevan.zoov.payment.R
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.payment.domain.PreAuthData
import io.quabevan.zoov.payment.view.AddPaymentView
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AddPaymentMethodViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the state for the whole flow. The init block reads it at construction, so the lazy
     * delegate creates it at once. Outside code sees it only through the read-only liveDataState.
     */
    private val stateLiveData by lazy { MutableLiveData<State>() }

    val liveDataState: LiveData<State>
        get() = stateLiveData

    val app: Context
        get() = getApplication()

    /**
     * Observers see the form state before any action is taken.
     */
    init {
        stateLiveData.value = State.FillData
    }

    fun createPaymentMethod(
        fragment: Fragment,
        addPaymentView: AddPaymentView,
        defaultMethod: Boolean
    ) {
        // If validation fails, the method sets ErrorRes and returns before Loader is shown, so no
        // provider or backend call is made.
        if (PaymentFactory.payment.hasError(addPaymentView)) {
            stateLiveData.value = State.ErrorRes(R.string.payment_add_method_card_not_good)
            return
        }

        stateLiveData.value = State.Loader

        viewModelScope.launch {
            // The success callback saves only when the token or the id is non-null. If both are
            // null, nothing else runs and the state stays Loader. The error callback sets its
            // message inside a new viewModelScope coroutine.
            PaymentFactory.payment.createPaymentMethod(fragment, addPaymentView, { cardToken, paymentMethodId ->
                if (cardToken != null || paymentMethodId != null) {
                    savePaymentMethod(fragment.requireContext(), cardToken, paymentMethodId, defaultMethod)
                    ZoovLog.PAYMENT.i("Payment method created on Stripe")
                }
            }, { err ->
                ZoovLog.PAYMENT.e(err, "Error creating payment method on Stripe")
                viewModelScope.launch {
                    stateLiveData.value = State.Error(
                        fragment.getString(R.string.payment_add_method_error_unknown_card)
                    )
                }
            })
        }
    }

    /**
     * Passes the authentication result to the provider, whose success flag and optional message
     * become the final state in loadCustomerInfo.
     */
    fun handlePaymentResult(fragment: Fragment, requestCode: Int, data: Intent?, resultCode: Int) {
        PaymentFactory.payment.handleAuthenticatePaymentMethodResult(fragment, { success, message ->
            loadCustomerInfo(success, message)
        }, requestCode, data, resultCode)
    }

    fun authenticatePaymentMethod(fragment: Fragment, preAuthData: PreAuthData) {
        PaymentFactory.payment.authenticatePaymentMethod(fragment, preAuthData)
    }

    /**
     * After a successful authentication, a failed customer fetch still ends in Success, only with
     * a null customer. After a failed authentication, a non-null message becomes Error and a null
     * message falls back to the generic ErrorRes.
     */
    private fun loadCustomerInfo(success: Boolean, message: String?) {
        if (success) {
            PaymentService.getCustomerInfo()
                .subscribeBy(
                    onError = {
                        this@AddPaymentMethodViewModel.stateLiveData.value = State.Success(null)
                    },
                    onSuccess = {
                        this@AddPaymentMethodViewModel.stateLiveData.value = State.Success(it.customer)
                    }
                )
        } else {
            this@AddPaymentMethodViewModel.stateLiveData.value = message?.let {
                State.Error(message)
            } ?: kotlin.run {
                State.ErrorRes(R.string.error_message_error_occurred)
            }
        }
    }

    private fun savePaymentMethod(
        context: Context,
        cardToken: String?, paymentMethodId: String?, defaultMethod: Boolean
    ) {
        // Without a user id from the session token, the method reports a generic Error and stops
        // before calling the backend.
        val userId = Session.userIdFromToken

        if (userId == null) {
            ZoovLog.PAYMENT.e("savePaymentMethodUser id is null")
            stateLiveData.postValue(State.Error(app.getString(R.string.error_message_error_occurred)))
            return
        }

        // Uses postValue, which may be called from any thread.
        stateLiveData.postValue(State.Loader)

        PaymentService.createPaymentMethod(cardToken, paymentMethodId, defaultMethod, userId)
            .subscribeBy(
                onError = {

                    val message = when (it) {

                        is ServiceError.UserServiceError -> {
                            // Backend user errors get their text from ErrorCode, with 0 as the
                            // third argument.
                            ErrorCode.getUserMessage(
                                context,
                                it,
                                0
                            )
                        }

                        is UnknownHostException, is IOException, is SocketTimeoutException -> {
                            // UnknownHostException and SocketTimeoutException are both subclasses
                            // of IOException, so all three cases give the no-internet message.
                            context.getString(
                                io.quabevan.zoov.core.R.string.error_no_internet
                            )
                        }

                        else -> context.getString(
                            io.quabevan.zoov.core.R.string.error_message_error_occurred
                        )
                    }

                    this@AddPaymentMethodViewModel.stateLiveData.value = State.Error(message)
                },
                onSuccess = {

                    if (it.secret != null) {
                        // A non-null secret means the new method needs verification. The
                        // PreAuthData then carries the payment method id and the secret, with the
                        // card token and payment id left null.
                        ZoovLog.PAYMENT.i("Payment method need verification")
                        this@AddPaymentMethodViewModel.stateLiveData.value =
                            State.AuthRequired(
                                PreAuthData(false, null, null, paymentMethodId, it.secret!!)
                            )
                    } else {

                        // When there is no secret but the payment status needs action, the
                        // PreAuthData carries the card token and payment id instead. Any other
                        // answer counts as Success.
                        if (it.paymentInfo?.status == PaymentInfo.Status.PAYMENT_NEEDS_ACTION) {
                            this@AddPaymentMethodViewModel.stateLiveData.value =
                                State.AuthRequired(
                                    PreAuthData(false, cardToken, it.paymentInfo?.paymentId, null, null)
                                )
                        } else {
                            ZoovLog.PAYMENT.i("Payment method successfully added")
                            this@AddPaymentMethodViewModel.stateLiveData.value = State.Success(it.customer)
                        }
                    }
                }
            )
    }

    /**
     * Every state the UI renders. Error carries ready text, while ErrorRes carries a string
     * resource id. The customer in Success may be null.
     */
    sealed class State {
        object FillData : State()
        class Success(val customer: User.Customer?) : State()
        class AuthRequired(val preAuthData: PreAuthData) : State()
        class Error(val message: String) : State()
        class ErrorRes(@StringRes val message: Int) : State()
        object Loader : State()
    }
}
