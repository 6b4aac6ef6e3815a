/*
 * Sends one discount code through PaymentService.addCoupon and reports the outcome as a State. On
 * failure, toPaymentErrorMessage turns the error into the text the screen shows.
 */
package io.quabevan.zoov.view.payment_method.add_discount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.view.payment_method.toPaymentErrorMessage
import io.reactivex.rxkotlin.subscribeBy

/**
 * Extends AndroidViewModel because building the error text needs the application context.
 */
class AddDiscountViewModel(application: Application) : AndroidViewModel(application) {

    /** FillData while the code is typed, Loader while it is sent, then Success or Error. */
    sealed class State {
        object FillData : State()
        object Loader : State()
        /**
         * The message is already localised for display; it is built at failure time from the
         * application's resources.
         */
        class Error(val message: String) : State()
        object Success : State()
    }

    private val stateLiveData = MutableLiveData<State>(State.FillData)

    val liveDataState: LiveData<State>
        get() = stateLiveData

    /**
     * The code is sent exactly as given, with no trimming or emptiness check here.
     */
    fun addDiscountCode(code: String) {
        stateLiveData.value = State.Loader
        // Neither callback returns to FillData, so a new attempt starts again from Loader.
        PaymentService.addCoupon(code)
            .subscribeBy(
                onError = { stateLiveData.value = State.Error(it.toPaymentErrorMessage(getApplication())) },
                onSuccess = { stateLiveData.value = State.Success }
            )
    }
}
