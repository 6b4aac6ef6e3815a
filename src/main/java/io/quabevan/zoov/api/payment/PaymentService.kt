/*
 * Wraps each PaymentAPI call so that its request runs on the IO scheduler and its result is
 * delivered on the Android main thread. Most methods fill in the user id from
 * Session.userIdFromToken!!. That expression is evaluated when the method is called, so it throws
 * NullPointerException immediately if there is no id, before any Single exists. On success, calls
 * that return a customer copy it into SharingUserSession.customer through the two private update
 * helpers. Some chains map failures through TripServiceErrorHandlerSingle or
 * UserServiceErrorHandlerSingle; the others pass raw network errors to the subscriber.
 */
package io.quabevan.zoov.api.payment

import io.quabevan.zoov.api.payment.model.CustomerResponse
import io.quabevan.zoov.api.payment.model.DepositRequest
import io.quabevan.zoov.api.payment.model.EndRentalRequest
import io.quabevan.zoov.api.payment.model.PaymentMethodIdRequest
import io.quabevan.zoov.api.payment.model.ProviderAccount
import io.quabevan.zoov.api.trip.TripServiceErrorHandlerSingle
import io.quabevan.zoov.api.trip.model.response.StupidOverrideOfBaseApiResponseForPrePayment
import io.quabevan.zoov.api.user.UserServiceErrorHandlerSingle
import io.quabevan.zoov.api.user.model.AddCouponRequest
import io.quabevan.zoov.api.user.model.AddPassRequest
import io.quabevan.zoov.api.user.model.AddSubscriptionRequest
import io.quabevan.zoov.api.user.model.CancelSubscriptionRequest
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodRequest
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PaymentService {
    /**
     * Built once, when the object is first accessed, from the shared RetrofitClientFactory.base
     * instance, so every method uses the same client configuration.
     */
    private val paymentAPI: PaymentAPI = RetrofitClientFactory.base.create(PaymentAPI::class.java)

    /**
     * Relies on the interface's default types string, and maps errors with the trip handler rather
     * than the user handler.
     */
    fun getAvailableSubscriptions() = paymentAPI.getAvailableSubscriptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(TripServiceErrorHandlerSingle())

    /**
     * doOnSuccess comes after observeOn, so the session write happens on the main thread. No error
     * handler is attached.
     */
    fun getCustomerInfo() = paymentAPI.getCustomerInfo(Session.userIdFromToken!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateSessionCustomer(it) }

    /**
     * Either stripeToken or paymentMethodId may be given; both default to null and are passed
     * through unchanged. Unlike the other calls, this one takes userId explicitly instead of
     * reading the session. Because doOnSuccess sits before onErrorResumeNext, the session is
     * updated only from a real server response and never from anything the error handler produces.
     */
    fun createPaymentMethod(
            stripeToken: String? = null,
            paymentMethodId: String? = null,
            setAsDefault: Boolean,
            userId: String
    ) = paymentAPI.createPaymentMethod(
            userId,
            CreatePaymentMethodRequest(
                    cardToken = stripeToken,
                    paymentMethodId = paymentMethodId,
                    isDefault = setAsDefault
            )
    )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateSessionCustomerFromPaymentMethod(it) }
            .onErrorResumeNext(UserServiceErrorHandlerSingle())

    /**
     * Follows the same pattern as createPaymentMethod: the session customer is refreshed on
     * success, and errors pass through the user-service handler afterwards.
     */
    fun deletePaymentMethod(paymentMethodId: String) = paymentAPI.deletePaymentMethod(
            Session.userIdFromToken!!,
            paymentMethodId
    )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateSessionCustomer(it) }
            .onErrorResumeNext(UserServiceErrorHandlerSingle())

    /**
     * A null customer leaves the previous SharingUserSession.customer in place rather than
     * clearing it.
     */
    private fun updateSessionCustomer(customerResponse: CustomerResponse) {
        customerResponse.customer?.let {
            SharingUserSession.customer = it
        }
    }

    /**
     * This duplicates updateSessionCustomer because CreatePaymentMethodResponse is a separate type
     * with its own nullable customer.
     */
    private fun updateSessionCustomerFromPaymentMethod(response: CreatePaymentMethodResponse) {
        response.customer?.let {
            SharingUserSession.customer = it
        }
    }


    /**
     * The amount is forwarded unchanged as an Int. There is no error mapping and no session
     * update.
     */
    fun depositMoney(amount: Int) = paymentAPI.depositMoney(DepositRequest(amount, Session.userIdFromToken!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * deviceId is optional and is sent as null when omitted.
     */
    fun addSubscription(pricingId: String, deviceId: String? = null): Single<StupidOverrideOfBaseApiResponseForPrePayment<Pricing>> =
            paymentAPI.addSubscription(
                    AddSubscriptionRequest(
                            pricingId = pricingId,
                            userId = Session.userIdFromToken!!,
                            deviceId = deviceId
                    )
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(UserServiceErrorHandlerSingle())

    fun cancelSubscription(pricingId: String): Completable =
            paymentAPI.cancelSubscription(CancelSubscriptionRequest(pricingId, Session.userIdFromToken!!))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Errors are not mapped here, unlike in addSubscription and addPass.
     */
    fun addCoupon(coupon: String): Single<Pricing> =
            paymentAPI.addCoupon(AddCouponRequest(coupon, Session.userIdFromToken!!))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * AddPassRequest is built positionally, so the argument order pricingId, couponId, userId,
     * deviceId must match its constructor.
     */
    fun addPass(pricingId: String, deviceId: String? = null, couponId: String? = null)
            : Single<StupidOverrideOfBaseApiResponseForPrePayment<Pricing>> =
            paymentAPI.addPass(AddPassRequest(pricingId, couponId, Session.userIdFromToken!!, deviceId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(UserServiceErrorHandlerSingle())

    fun getProviderAccount(): Single<ProviderAccount> =
            paymentAPI.getProviderAccount(Session.userIdFromToken!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Refreshes the session customer like deletePaymentMethod does, but attaches no error handler.
     */
    fun setDefaultPaymentMethod(paymentMethodId: String) = paymentAPI
            .setDefaultPaymentMethod(Session.userIdFromToken!!, PaymentMethodIdRequest(paymentMethodId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateSessionCustomer(it) }

    /** Errors are not mapped. */
    fun payPayment(paymentId: String, paymentMethodId: String): Single<PaymentInfo> =
            paymentAPI.payPayment(paymentId, PaymentMethodIdRequest(paymentMethodId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The user id comes from the caller rather than from the session, so this call does not depend
     * on Session.userIdFromToken.
     */
    fun endRental(rentalId: String, userId: String): Completable =
            paymentAPI.endRental(rentalId, EndRentalRequest(userId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

}
