/*
 * Fetches content from a caller-supplied URL as a raw, unparsed response body.
 */
package io.quabevan.zoovble.service.api.file

import io.quabevan.zoovble.service.api.RetrofitClientFactory
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

object FileService {

    private val fileAPI =
        RetrofitClientFactory.getBaseRetrofit(false, false)
                .create(FileAPI::class.java)

    /**
     * Gives at most three attempts, since retry(2) resubscribes twice after errors; the request
     * runs on the IO scheduler.
     */
    fun getFile(url: String): Single<ResponseBody> =
        fileAPI.getFile(url)
                .retry(2)
                .subscribeOn(Schedulers.io())
}
