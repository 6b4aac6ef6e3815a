/*
 * Drives the add-payment-method screen by publishing State values through LiveData for a fragment
 * to observe. createPaymentMethod checks the card view, shows Loader and asks
 * PaymentFactory.payment for a token or payment method id. savePaymentMethod then registers it
 * with PaymentService, which ends in Success, Error or AuthRequired. On AuthRequired the fragment
 * calls authenticatePaymentMethod and passes the activity result to handlePaymentResult, which
 * routes it to onAuthenticatePaymentMethodResult. The init block sets the starting state to
 * FillData.
 */
package io.quabevan.zoov.view.payment_method.add_payment_method

import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import io.quabevan.zoov.R
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.model.ServiceError
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.payment.PaymentFactory
import io.quabevan.zoov.payment.domain.PreAuthData
import io.quabevan.zoov.payment.view.AddPaymentView
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.launch

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AddPaymentMethodViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Screen states in flow order: FillData is the idle form, Loader covers network work, and
     * AuthRequired carries what the extra authentication step needs.
     */
    sealed class State {
        object FillData : State()
        object Loader : State()
        class Error(val message: String) :
            State()

        object Success :
            State()

        class AuthRequired(val preAuthData: PreAuthData) :
            State()
    }

    /**
     * Created on first access, which is the init block, so it exists from construction;
     * liveDataState exposes the same object read-only.
     */
    val stateLiveData: MutableLiveData<State> by lazy {
        MutableLiveData<State>()
    }

    val app: Context
        get() = getApplication()

    val liveDataState: LiveData<State>
        get() = stateLiveData

    fun authenticatePaymentMethod(

        parent: Fragment,
        authenticationRequiredData: PreAuthData
    ) {
        PaymentFactory.payment.authenticatePaymentMethod(parent, authenticationRequiredData)
    }

    fun onAuthenticatePaymentMethodResult(
        hasSucceeded: Boolean,
        errorMessage: String?
    ) {
        // Both outcomes of the customer refresh emit Success, so a failed refresh never fails the
        // add. The cached session customer is replaced only when the response has a non-null
        // customer.
        if (hasSucceeded) {
            PaymentService.getCustomerInfo().subscribeBy(
                onError = {
                    stateLiveData.value = State.Success
                },
                onSuccess = {
                    it.customer?.let { customer ->
                        SharingUserSession.customer = customer
                    }

                    stateLiveData.value = State.Success
                })
        } else {
            // A null message from the payment implementation falls back to the generic error text.
            stateLiveData.value =
                State.Error(
                    errorMessage
                        ?: app.getString(R.string.error_message_error_occurred)
                )

        }
    }


    fun handlePaymentResult(
        parent: Fragment,
        requestCode: Int,
        data: Intent?,
        resultCode: Int
    ) {
        // The bound reference to onAuthenticatePaymentMethodResult is the callback through which
        // the payment implementation reports whether authentication succeeded.
        PaymentFactory.payment.handleAuthenticatePaymentMethodResult(
            parent,
            this::onAuthenticatePaymentMethodResult,
            requestCode,
            data,
            resultCode
        )
    }


    fun onError(errorMessage: String) {
        stateLiveData.value = State.Error(errorMessage)
    }

    fun savePaymentMethod(
        context: Context, sourceId: String?,
        paymentMethodId: String?,
        setAsDefault: Boolean,
        checkCardRedirectionUrl: String? = null
    ) {

        // The user id is read from the session token; without it no request is sent.
        val id = Session.userIdFromToken

        if (id == null) {
            ZoovLog.PAYMENT.e("savePaymentMethod" + "User id is null")
            // postValue can be called from any thread, which matters because this method runs
            // inside the payment callback.
            stateLiveData.postValue(
                State.Error(
                    getApplication<Application>()
                        .getString(R.string.error_message_error_occurred)
                )
            )
            return
        }

        // Loader is posted before the request so the screen shows progress while it runs.
        stateLiveData.postValue(State.Loader)

        PaymentService.createPaymentMethod(
            sourceId,
            paymentMethodId,
            setAsDefault,
            id
        )
            .subscribeBy(
                onError = { throwable ->
                    val message = if (throwable is ServiceError.UserServiceError) {
                        // Server user errors are checked first so their own message is shown.
                        // UnknownHostException and SocketTimeoutException are both IOException
                        // subtypes, so any IOException gets the no-internet text. Anything else
                        // gets the generic error.
                        ErrorCode.getUserMessage(context, throwable, 0)
                    } else if (throwable is UnknownHostException ||
                        throwable is IOException ||
                        throwable is SocketTimeoutException
                    )
                        context.getString(io.quabevan.zoov.core.R.string.error_no_internet)
                    else
                        context.getString(io.quabevan.zoov.core.R.string.error_message_error_occurred)

                    stateLiveData.value = State.Error(message)
                },
                onSuccess = { creation ->
                    creation.secret?.let {
                        // A non-null secret means the payment method must be confirmed, so the
                        // PreAuthData pairs paymentMethodId with that client secret.
                        ZoovLog.PAYMENT.i("Payment method need verification")
                        stateLiveData.value =
                            State.AuthRequired(
                                PreAuthData(
                                    paymentMethodId = paymentMethodId,
                                    clientSecret = creation.secret!!
                                )
                            )

                    } ?: run {
                        // With no secret, the payment info status decides the result.
                        // PAYMENT_NEEDS_ACTION leads to AuthRequired built from sourceId and the
                        // payment id, and any other status or a null paymentInfo counts as
                        // Success.
                        if (creation.paymentInfo?.status == PaymentInfo.Status.PAYMENT_NEEDS_ACTION) {
                            stateLiveData.value =
                                State.AuthRequired(
                                    PreAuthData(
                                        sourceId = sourceId,
                                        paymentIntentId = creation.paymentInfo?.paymentId

                                    )
                                )
                        } else {
                            ZoovLog.PAYMENT.i("Payment method successfully added")
                            stateLiveData.value = State.Success
                        }

                    }

                }
            )


    }

    fun createPaymentMethod(
        fragment: Fragment,
        addPaymentView: AddPaymentView,
        setAsDefault: Boolean
    ) {
        // The card view is validated locally before anything reaches the payment provider.
        if (PaymentFactory.payment.hasError(addPaymentView)) {
            stateLiveData.value =
                State.Error(
                    fragment.getString(R.string.payment_add_method_card_not_good)
                )
        } else {
            stateLiveData.value =
                State.Loader

            // Running in viewModelScope ties the creation call to the ViewModel's lifetime.
            viewModelScope.launch {
                PaymentFactory.payment.createPaymentMethod(
                    fragment,
                    addPaymentView,
                    { token, paymentMethodId ->
                        if (token != null || paymentMethodId != null) {
                            // The save runs only when at least one of token and paymentMethodId is
                            // present. If both are null, no new state is set and Loader remains.
                            savePaymentMethod(
                                fragment.requireContext(),
                                token,
                                paymentMethodId,
                                setAsDefault
                            )
                            ZoovLog.PAYMENT.i("Payment method created")
                        }
                    },
                    { error ->
                        ZoovLog.PAYMENT.e(error, "Error creating payment method")
                        // A null error message falls back to the unknown-card text.
                        stateLiveData.postValue(
                            State.Error(
                                error.message
                                    ?: fragment.getString(R.string.payment_add_method_error_unknown_card)
                            )
                        )
                    })
            }


        }

    }

    /**
     * Gives observers FillData as the first value they receive.
     */
    init {
        // Start from a clean state
        stateLiveData.value = State.FillData
    }

}
