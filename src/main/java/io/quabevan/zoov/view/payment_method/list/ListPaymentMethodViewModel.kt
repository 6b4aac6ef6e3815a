/*
 * Backs a payment-method list screen: it loads the signed-in customer and their discounts, and it
 * can delete a payment method or make one the default. All screen state is one immutable State
 * kept in the SavedStateHandle. Each change copies the current State and writes it back through
 * setState, and observers of the handle's LiveData receive the new value. One-off failures go out
 * separately as Event values. Loading starts on construction, and each operation sets isLoading
 * first and clears it when finished.
 */
package io.quabevan.zoov.view.payment_method.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.quabevan.zoov.api.payment.PaymentAPI
import io.quabevan.zoov.api.payment.PaymentService
import io.quabevan.zoov.api.payment.model.CustomerResponse
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.api.user.UserAPI
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.network.model.user.User
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.io.Serializable

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class ListPaymentMethodViewModel(
    private val stateHandle: SavedStateHandle,
) : ViewModel() {

    private val userAPI = RetrofitClientFactory.base.create(UserAPI::class.java)
    private val paymentAPI = RetrofitClientFactory.base.create(PaymentAPI::class.java)

    private val emptyState = State(false, null, emptyList())
    private val stateKey = "state"
    /**
     * Reads from the saved-state handle, so a restored State comes back after recreation;
     * emptyState is used only when nothing was stored.
     */
    private val liveDataState: LiveData<State> = stateHandle.getLiveData(stateKey, emptyState)
    /**
     * Created as a MutableLiveData but exposed read-only; mutableEvents casts it back for posting.
     */
    private val eventLiveData: LiveData<Event> by lazy { MutableLiveData<Event>() }

    /**
     * Delete and set-default requests still pending when the view model is cleared are disposed.
     */
    private val requests = CompositeDisposable()

    // Getting event
    fun getLiveDataEvent(): LiveData<Event> {
        return eventLiveData
    }

    // Getting State
    fun getLiveDataState(): LiveData<State> {
        return liveDataState
    }

    private fun mutableEvents(): MutableLiveData<Event> {
        return eventLiveData as MutableLiveData<Event>
    }

    private fun currentState(): State {
        return liveDataState.value ?: emptyState
    }

    init {
        // The first fetch starts as soon as the view model is built, before any observer
        // subscribes.
        refreshData()
    }

    fun refreshData(): Job {
        return viewModelScope.launch {
            setState(currentState().copy(isLoading = true))
            // Throws if there is no user id from the session token, so the coroutine fails before
            // any fetch starts.
            val activeUserId = Session.userIdFromToken!!
            val customerDeferred = fetchCustomerAsync(activeUserId)
            val discountsDeferred = fetchDiscountsAsync(activeUserId)
            // Both requests were started above and run in parallel. awaitAll returns untyped
            // results, so the lines below cast them back by position.
            val results = awaitAll(customerDeferred, discountsDeferred)
            val customer = results[0] as? User.Customer
            val discounts =
                results[1] as? List<Pricing> ?: emptyList()

            // A failed or empty customer fetch gives null here and keeps the old customer. A
            // failed discount fetch just becomes an empty list, for example customer ok plus
            // discounts null gives discounts = [].
            if (customer == null) {
                mutableEvents().value =
                    Event.ErrorMessage(Throwable("Customer is null"))
            } else {
                SharingUserSession.customer = customer
                setState(
                    currentState().copy(
                        customer = customer,
                        discounts = discounts
                    )
                )
            }
            // Runs on both branches, so loading always ends even after an error event.
            setState(
                currentState().copy(isLoading = false)
            )
        }
    }

    private fun fetchCustomerAsync(userId: String): Deferred<User.Customer?> =
        viewModelScope.async(Dispatchers.IO) {
            try {
                // Gives null both when the call throws and when the response has no body.
                userAPI.getCustomerInfoAsync(userId).body()?.customer
            } catch (e: Exception) {
                ZoovLog.API.e("getCustomerAsync", e)
                null
            }
        }

    private fun fetchDiscountsAsync(userId: String): Deferred<List<Pricing>?> =
        viewModelScope.async(Dispatchers.IO) {
            try {
                // Exceptions give null without logging, which the caller turns into an empty
                // discount list.
                paymentAPI.getUserDiscountsAsync(userId).body()?.data
            } catch (e: Exception) {
                null
            }
        }

    private fun setState(state: State) {
        // Writing through the handle both saves the value and updates liveDataState.
        stateHandle.set(stateKey, state)
    }

    /**
     * On success the returned customer replaces the current one. On failure an error event is
     * posted and only the loading flag is cleared.
     */
    fun deletePaymentMethod(paymentMethod: PaymentMethod) {
        setState(currentState().copy(isLoading = true))
        PaymentService.deletePaymentMethod(paymentMethod.id)
            .subscribeBy(
                onError = {
                    mutableEvents().value = Event.ErrorMessage(it)
                    setState(currentState().copy(isLoading = false))
                },
                onSuccess = {
                    setDataState(it)
                }
            ).addTo(requests)
    }

    fun setDefaultPaymentMethod(paymentMethod: PaymentMethod) {
        setState(currentState().copy(isLoading = true))
        PaymentService.setDefaultPaymentMethod(paymentMethod.id)
            .subscribeBy(
                onError = {
                    mutableEvents().value = Event.ErrorMessage(it)
                    setState(currentState().copy(isLoading = false))
                },
                onSuccess = {
                    setDataState(it)
                }
            ).addTo(requests)
    }

    /**
     * Replaces only the customer and ends loading; the discounts already in State are kept.
     */
    fun setDataState(customerResponse: CustomerResponse) {
        val customer: User.Customer = customerResponse.customer
        setState(currentState().copy(isLoading = false, customer = customer))
    }

    override fun onCleared() {
        requests.clear()
    }

    /**
     * Serializable so the whole value can be stored in the SavedStateHandle.
     */
    data class State(
        val isLoading: Boolean,
        val customer: User.Customer? ,
        val discounts: List<Pricing> ,
    ) : Serializable

    sealed class Event {
        class ErrorMessage(val throwable: Throwable) : Event()
    }

    companion object
}
