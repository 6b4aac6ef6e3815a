/*
 * Uploads a file with a PUT to a full URL passed in per call. The caller supplies Content-Type as
 * an explicit header. The Deferred return type needs a coroutine call adapter registered on the
 * Retrofit instance.
 */
package io.quabevan.zoovble.service.api.raw_data

import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * Upload to a signed storage URL: the URL carries its own authorisation.
 */
interface GcsAPI {

    /**
     * Response<Void> returns the status without a body and does not throw on a non-2xx status, so
     * callers must check isSuccessful.
     */
    @PUT
    fun uploadFileToGCS(
        @Header("Content-Type") contentType: String,
        @Url url: String,
        @Body file: RequestBody
    ): Deferred<Response<Void>>
}
