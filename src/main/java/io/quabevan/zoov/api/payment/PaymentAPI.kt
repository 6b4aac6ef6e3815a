/*
 * Declares the Retrofit endpoints the app uses for pricing, payment methods, wallet deposits,
 * subscriptions, coupons, passes, provider accounts, discounts, paying a payment and ending a
 * rental. Path ids are placed into the URL templates, and body objects are serialized by whatever
 * converter the Retrofit instance was built with. Most calls return an RxJava Single or
 * Completable, which sends the request only when subscribed. getUserDiscountsAsync is instead a
 * suspend function that returns the raw Retrofit Response, so its caller must check the status and
 * the nullable body itself.
 */
package io.quabevan.zoov.api.payment

import io.quabevan.zoov.api.payment.model.CustomerResponse
import io.quabevan.zoov.api.payment.model.DepositRequest
import io.quabevan.zoov.api.payment.model.EndRentalRequest
import io.quabevan.zoov.api.payment.model.PaymentMethodIdRequest
import io.quabevan.zoov.api.payment.model.ProviderAccount
import io.quabevan.zoov.api.trip.model.response.StupidOverrideOfBaseApiResponseForPrePayment
import io.quabevan.zoov.api.user.model.AddCouponRequest
import io.quabevan.zoov.api.user.model.AddPassRequest
import io.quabevan.zoov.api.user.model.AddSubscriptionRequest
import io.quabevan.zoov.api.user.model.CancelSubscriptionRequest
import io.quabevan.zoov.core.api._base.BaseApiResponse
import io.quabevan.zoov.model.trip.PricingResponse
import io.quabevan.zoov.network.model.payment.DepositResponse
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodRequest
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodResponse
import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentAPI {
    /**
     * The default query value maps the five kinds to their value strings and then calls
     * List.toString(). This sends them as one bracketed, comma-and-space separated string in a
     * single "types" parameter. Callers that pass nothing get all five kinds; any custom string
     * must follow the same format for the server to read it.
     */
    @GET("payments/pricings/available")
    fun getAvailableSubscriptions(@Query("types") typesStr: String = listOf(
            Pricing.Kind.DEFAULT,
            Pricing.Kind.USER_SUBSCRIPTION,
            Pricing.Kind.LEASING_SUBSCRIPTION,
            Pricing.Kind.PASS,
            Pricing.Kind.PRICED_DISCOUNT).map(Pricing.Kind::value).toString())
            : Single<PricingResponse>

    /**
     * The id goes into the path, so the same user id must be used here as in the other users/{id}
     * calls.
     */
    @GET("users/{id}/customer_info")
    fun getCustomerInfo(@Path("id") id: String): Single<CustomerResponse>

    @POST("users/{id}/payment_method")
    fun createPaymentMethod(
            @Path("id") id: String,
            @Body paymentMethodRequest: CreatePaymentMethodRequest)
            : Single<CreatePaymentMethodResponse>

    /**
     * Returns the whole CustomerResponse rather than a bare status, so the caller can refresh its
     * copy of the customer after the default changes.
     */
    @POST("users/{id}/set_default_payment_method")
    fun setDefaultPaymentMethod(
            @Path("id") id: String,
            @Body paymentMethodRequest: PaymentMethodIdRequest)
            : Single<CustomerResponse>

    /**
     * Both ids are path segments, and the response is the customer after the deletion.
     */
    @DELETE("users/{id}/payment_method/{payment_method_id}")
    fun deletePaymentMethod(
            @Path("id") id: String,
            @Path("payment_method_id") paymentMethodId: String)
            : Single<CustomerResponse>

    /**
     * There is no path id; the user is identified only through the request body.
     */
    @POST("payments/wallet/deposit")
    fun depositMoney(
            @Body depositMoneyRequest: DepositRequest)
            : Single<DepositResponse>

    /**
     * The result is wrapped in StupidOverrideOfBaseApiResponseForPrePayment rather than
     * BaseApiResponse, and addPass uses the same wrapper.
     */
    @POST("payments/discounts/subscriptions")
    fun addSubscription(
            @Body addSubscriptionRequest: AddSubscriptionRequest)
            : Single<StupidOverrideOfBaseApiResponseForPrePayment<Pricing>>

    /**
     * Completable reports only success or failure, and any response body is discarded.
     */
    @PATCH("payments/discounts/subscriptions/cancel")
    fun cancelSubscription(
            @Body cancelSubscriptionRequest: CancelSubscriptionRequest)
            : Completable

    @POST("payments/discounts")
    fun addCoupon(
            @Body addCouponRequest: AddCouponRequest)
            : Single<Pricing>

    @POST("payments/discounts/pass")
    fun addPass(
            @Body addPassRequest: AddPassRequest)
            : Single<StupidOverrideOfBaseApiResponseForPrePayment<Pricing>>

    @GET("payments/provider_accounts/user/{id}")
    fun getProviderAccount(@Path("id") id: String)
            : Single<ProviderAccount>

    /**
     * The body type is nullable, so a successful response can still carry no discounts list.
     */
    @GET("payments/discounts/user/{id}")
    suspend fun getUserDiscountsAsync(@Path("id") id: String)
            : Response<BaseApiResponse<List<Pricing>>?>

    /** Pays a pending payment (a trip's) again with the given payment method. */
    @POST("payments/{payment_id}/pay")
    fun payPayment(
            @Path("payment_id") paymentId: String,
            @Body paymentMethodRequest: PaymentMethodIdRequest)
            : Single<PaymentInfo>

    /** Ends the user's rental once its last trip is paid. */
    @POST("rentals/{id}/end")
    fun endRental(
            @Path("id") rentalId: String,
            @Body endRentalRequest: EndRentalRequest)
            : Completable
}
