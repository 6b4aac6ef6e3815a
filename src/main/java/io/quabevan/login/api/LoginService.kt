/*
 * Adds threading and error mapping to the registration call for the UI. The request is subscribed
 * on the IO scheduler, any failure goes through ServiceError.from before it is re-emitted, and the
 * result or error is delivered on the Android main thread.
 */
package io.quabevan.login.api

import io.quabevan.zoov.api.socket.model.AuthenticationResponse
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.model.ServiceError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LoginService {
    /**
     * Created on first use, so RetrofitClientFactory.base is read only when register first runs.
     */
    private val loginAPI by lazy { RetrofitClientFactory.base.create(LoginAPI::class.java) }

    /**
     * A refusal of the backend arrives as the ServiceError.AuthServiceError of its error body;
     * other failures arrive as they are.
     */
    fun register(mobilePhone: String?, email: String?): Single<AuthenticationResponse> =
        loginAPI.register(RegisterRequest(mobilePhone, email))
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { error: Throwable ->
                Single.error(ServiceError.from(error, ServiceError.AuthServiceError::class.java))
            }
            .observeOn(AndroidSchedulers.mainThread())
}
