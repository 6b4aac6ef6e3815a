/*
 * Retrofit declaration of the area list request, returned as an Rx Single.
 */
package io.quabevan.zoov.api.area

import io.quabevan.zoov.api.area.model.AreasResponse
import io.reactivex.Single
import retrofit2.http.GET

interface AreaAPI {
    @GET("areas")
    fun getAreas(): Single<AreasResponse>
}
