package io.quabevan.zoov.core.utils.api

import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.model.ServiceError
import retrofit2.Response

/**
 * parse an api response to the domain error type instead of the backend error format
 *
 * any exception while reading or parsing the response results in a failure without error code
 **/

fun <T> parseFifteenApiResponse(response: Response<T>): FifteenApiResult<T> = try {
    if (response.isSuccessful) {
        // A successful response with no body still gives Success, holding a null body.
        FifteenApiResult.Success(body = response.body())
    } else {
        // Reading the error body consumes it, so it is read once and the same string is parsed
        // into every format.
        val serializedError = response.errorBody()?.string()
        val error = serializedError?.let { json ->
            val gson = RetrofitClientFactory.gson
            // the error body may match any of the service error formats; keep the first one carrying a real code
            listOf<ServiceError>(
                gson.fromJson(json, ServiceError.UserServiceError::class.java),
                gson.fromJson(json, ServiceError.TripServiceError::class.java),
                gson.fromJson(json, ServiceError.AuthServiceError::class.java)
            ).filter { it.code != null && it.code?.value != 0 }
                .firstOrNull()
        }
        // With no error body, or no format carrying a non-zero code, the Failure has a null code.
        FifteenApiResult.Failure(errorCode = error?.code)
    }
} catch (e: Exception) {
    FifteenApiResult.Failure(errorCode = null)
}
