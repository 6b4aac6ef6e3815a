/*
 * Declares the payment endpoints for Retrofit. The suspend calls return Response, so a non-2xx
 * status does not throw and the caller must check it. The Single calls emit an error instead.
 */
package io.quabevan.zoov.payment.api

import io.quabevan.zoov.api.payment.model.CustomerResponse
import io.quabevan.zoov.api.payment.model.PaymentMethodIdRequest
import io.quabevan.zoov.payment.api.model.ActionPaymentMethodResponse
import io.quabevan.zoov.payment.api.model.ActionPaymentRequest
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodRequest
import io.quabevan.zoov.payment.api.model.CreatePaymentMethodResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Retrofit interface of the payment provider's calls. Paths are relative to the base URL. */
interface PaymentAPI {
    /**
     * Posts an action for one payment method, identified in the path by its id.
     */
    @POST("payments/payment_methods/{payment_method_id}/action")
    suspend fun actionPaymentMethod(
        @Path("payment_method_id") paymentMethodId: String,
        @Body request: ActionPaymentRequest
    ): Response<ActionPaymentMethodResponse>

    /**
     * Creates a payment method for user id from the request body and emits the created method.
     */
    @POST("users/{id}/payment_method")
    fun createPaymentMethod(
        @Path("id") id: String,
        @Body request: CreatePaymentMethodRequest
    ): Single<CreatePaymentMethodResponse>

    /** A payment method created with no card yet: the answer carries the provider's secret. */
    @POST("users/{id}/payment_method/token")
    suspend fun createPaymentMethodAsync(@Path("id") id: String): Response<CreatePaymentMethodResponse>

    /**
     * Answers with a CustomerResponse, the same type getCustomerInfo returns.
     */
    @DELETE("users/{id}/payment_method/{payment_method_id}")
    fun deletePaymentMethod(
        @Path("id") id: String,
        @Path("payment_method_id") paymentMethodId: String
    ): Single<CustomerResponse>

    @GET("users/{id}/customer_info")
    fun getCustomerInfo(@Path("id") id: String): Single<CustomerResponse>

    /**
     * Sends the chosen method id in the body and answers with a CustomerResponse.
     */
    @POST("users/{id}/set_default_payment_method")
    fun setDefaultPaymentMethod(
        @Path("id") id: String,
        @Body request: PaymentMethodIdRequest
    ): Single<CustomerResponse>
}
