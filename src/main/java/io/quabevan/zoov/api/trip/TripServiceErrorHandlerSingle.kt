/*
 * Fits Single.onErrorResumeNext. An HTTP error whose body carries a known code becomes a
 * TripServiceError, and any other error, including one with an unknown code, passes through as it
 * was.
 */
package io.quabevan.zoov.api.trip

import io.quabevan.zoov.core.model.ServiceError
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/** Turns an HTTP error of the trip service into its ServiceError.TripServiceError. */
class TripServiceErrorHandlerSingle<T> : Function<Throwable, SingleSource<T>> {
    override fun apply(error: Throwable): SingleSource<T> =
        Single.error(ServiceError.from(error, ServiceError.TripServiceError::class.java))
}
