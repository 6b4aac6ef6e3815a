/*
 * Fetches the area list on the IO scheduler through the shared Retrofit client.
 */
package io.quabevan.zoov.api.area

import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The service areas; delivered on the main thread. */
object AreaRepository {
    /**
     * Built once, on first use of this object.
     */
    private val areaAPI: AreaAPI = RetrofitClientFactory.base.create(AreaAPI::class.java)

    fun getArea() = areaAPI.getAreas()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
