/*
 * Downloads any absolute URL given through @Url. @Streaming leaves the body unbuffered, so the
 * consumer reads the stream and closes the ResponseBody.
 */
package io.quabevan.zoovble.service.api.file

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileAPI {

    @Streaming
    @GET
    fun getFile(@Url url: String): Single<ResponseBody>
}
