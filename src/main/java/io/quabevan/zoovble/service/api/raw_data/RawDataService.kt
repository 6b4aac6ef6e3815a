/*
 * Supports binary uploads with two Retrofit clients built differently. One asks the backend for a
 * signed PUT URL for a file name and bucket type. The other sends a file's bytes. Both functions
 * suspend until the API's asynchronous result completes.
 */
package io.quabevan.zoovble.service.api.raw_data

import io.quabevan.zoovble.service.api.RetrofitClientFactory
import io.quabevan.zoovble.service.api.raw_data.model.GcsSignedUrl
import io.quabevan.zoovble.service.api.raw_data.model.GenerateGcsSignedUrlBody
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

object RawDataService {

    private val rawDataAPI =
        RetrofitClientFactory.getBaseRetrofit()
            .create(RawDataAPI::class.java)

    private val gcsAPI = RetrofitClientFactory.getBaseRetrofit(false, false)
        .create(GcsAPI::class.java)

    suspend fun generateGcsSignedUrl(fileName: String, type: GenerateGcsSignedUrlBody.BucketType): GcsSignedUrl {
        // Uses the same octet-stream content type that uploadFile sends. The bucket's Int code
        // goes into the body, not its name.
        val body = GenerateGcsSignedUrlBody("PUT", fileName, "application/octet-stream", type.type)
        return rawDataAPI.generateGcsSignatureAsync(body).await()
    }

    suspend fun uploadFile(fileName: String, file: File): Response<Void> {
        // Streams the file from disk as the body rather than loading it into memory first.
        val body: RequestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        return gcsAPI.uploadFileToGCS("application/octet-stream", fileName, body).await()
    }
}
