/*
 * Wraps the PaymentAPI Retrofit client for payment-method calls. The RxJava methods subscribe on
 * the IO scheduler and deliver on the Android main thread, and the create and delete calls also
 * route errors through UserServiceErrorHandlerSingle. The suspend functions run their request
 * directly, with actionPaymentMethod switching to Dispatchers.IO inside the caller's scope
 * context. Methods without a userId parameter read Session.userIdFromToken and throw if it is
 * null.
 */
package io.quabevan.zoov.payment.api

import io.quabevan.zoov.api.payment.model.CustomerResponse
import io.quabevan.zoov.api.payment.model.PaymentMethodIdRequest
import io.quabevan.zoov.api.user.UserServiceErrorHandlerSingle
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.api.FifteenApiResult
import io.quabevan.zoov.core.utils.api.parseFifteenApiResponse
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.payment.api.model.ActionPaymentMethodResponse
import io.quabevan.zoov.payment.api.model.ActionPaymentRequest
import io.quabevan.zoov.payment.api.model.ChallengeContext
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodRequest
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PaymentService {
    /**
     * Created once, on first access to the object, from the shared base Retrofit client.
     */
    private val paymentAPI = RetrofitClientFactory.base.create(PaymentAPI::class.java)

    suspend fun actionPaymentMethod(scope: CoroutineScope, paymentMethodId: String): FifteenApiResult<ActionPaymentMethodResponse> {
        // Combines the given scope's context with Dispatchers.IO, so the request runs on the IO
        // dispatcher.
        return withContext(scope.coroutineContext + Dispatchers.IO) {
            // The challenge context carries RETURN_URL.
            val context = ChallengeContext(RETURN_URL)
            val request = ActionPaymentRequest(context)

            val response =
                paymentAPI.actionPaymentMethod(paymentMethodId, request)

            return@withContext parseFifteenApiResponse(response)
        }
    }

    fun createPaymentMethod(
        cardToken: String? = null,
        paymentMethodId: String? = null,
        isDefault: Boolean,
        userId: String,
        paymentId: String? = null
    ): Single<CreatePaymentMethodResponse> {
        // Card token, payment method id and payment id may each be null; the request takes them in
        // this order, which differs from the parameter order.
        val request = CreatePaymentMethodRequest(
            cardToken,
            paymentMethodId,
            paymentId,
            isDefault
        )

        return paymentAPI.createPaymentMethod(userId, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(UserServiceErrorHandlerSingle())
    }

    fun deletePaymentMethod(paymentMethodId: String): Single<CustomerResponse> {
        return paymentAPI.deletePaymentMethod(Session.userIdFromToken!!, paymentMethodId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(UserServiceErrorHandlerSingle())
    }

    /**
     * Unlike delete, errors here reach the subscriber unchanged.
     */
    fun getCustomerInfo(): Single<CustomerResponse> {
        return paymentAPI.getCustomerInfo(Session.userIdFromToken!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun setDefaultPaymentMethod(paymentMethodId: String): Single<CustomerResponse> {
        val request = PaymentMethodIdRequest(paymentMethodId)
        return paymentAPI.setDefaultPaymentMethod(Session.userIdFromToken!!, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    suspend fun tokenNewPayment(userId: String): CreatePaymentMethodResponse? {
        try {
            // A non-successful HTTP response gives a null body; any exception is logged and also
            // returns null, so callers cannot tell the two cases apart.
            return paymentAPI.createPaymentMethodAsync(userId).body()
        } catch (e: Exception) {
            ZoovLog.PAYMENT.e("tokenNewPayment${e.message}")
            return null
        }
    }

    const val RETURN_URL = "https://app.example"
}
