/*
 * An api call outcome: success with a nullable body, or failure with an optional error code.
 */
package io.quabevan.zoov.core.utils.api

import io.quabevan.zoov.core.model.ErrorCode

sealed class FifteenApiResult<out T> {

    data class Success<out T>(
        val body: T?
    ) : FifteenApiResult<T>()

    data class Failure(
        val errorCode: ErrorCode.ZoovErrorCode?
    ) : FifteenApiResult<Nothing>()
}
