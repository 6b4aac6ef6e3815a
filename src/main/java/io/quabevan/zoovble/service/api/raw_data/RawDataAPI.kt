/*
 * Retrofit contract for one POST to raw_data/signed_url that sends a GenerateGcsSignedUrlBody and
 * gives back its GcsSignedUrl answer as a coroutine Deferred.
 */
package io.quabevan.zoovble.service.api.raw_data

import io.quabevan.zoovble.service.api.raw_data.model.GcsSignedUrl
import io.quabevan.zoovble.service.api.raw_data.model.GenerateGcsSignedUrlBody
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST

interface RawDataAPI {

    @POST("raw_data/signed_url")
    fun generateGcsSignatureAsync(@Body body: GenerateGcsSignedUrlBody): Deferred<GcsSignedUrl>
}
