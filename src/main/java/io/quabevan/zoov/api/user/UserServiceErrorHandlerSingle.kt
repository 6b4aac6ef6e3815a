/*
 * Fits Single.onErrorResumeNext. An HTTP error whose body carries a known code becomes a
 * UserServiceError, and any other error, including one with an unknown code, passes through as it
 * was.
 */
package io.quabevan.zoov.api.user

import io.quabevan.zoov.core.model.ServiceError
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/** Turns an HTTP error of the user service into its ServiceError.UserServiceError. */
class UserServiceErrorHandlerSingle<T> : Function<Throwable, SingleSource<T>> {
    override fun apply(error: Throwable): SingleSource<T> =
        Single.error(ServiceError.from(error, ServiceError.UserServiceError::class.java))
}
