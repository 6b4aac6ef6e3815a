/*
 * Declares a Retrofit suspend call that reads one user's customer info; the id fills the {id} path
 * segment, URL-encoded.
 */
package io.quabevan.zoov.network.api.user

import io.quabevan.zoov.api.payment.model.CustomerResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface UserAPI {
    /** HTTP error statuses do not throw: callers check the status, and the body may be null. */
    @GET("users/{id}/customer_info")
    suspend fun getCustomerInfoAsync(@Path("id") id: String): Response<CustomerResponse>
}
