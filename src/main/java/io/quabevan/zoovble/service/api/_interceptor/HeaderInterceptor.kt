/*
 * Adds JSON content type, user agent and language headers to each outgoing request. When built
 * with auth true it also attaches credentials. header() replaces any earlier value with the same
 * name.
 */
package io.quabevan.zoovble.service.api._interceptor

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.service.api.RetrofitClientFactory
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(val auth: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request()
            .newBuilder()
            .header("Content-Type", "application/json")
            .header("User-Agent", RetrofitClientFactory.getUserAgent())
            .header("Accept-Language", RetrofitClientFactory.getAcceptedLanguage())

        if (auth) {
            // authentication
            if (ZoovBLE.apiKey != null)
                // An API key takes precedence, and the bearer token is sent only when no key is
                // set.
                builder.header("X-Zoov-ApiKey", ZoovBLE.apiKey.toString())
            else
                builder.header("Authorization", "Bearer ${ZoovBLE.token}")
        }

        return chain.proceed(builder.build())
    }
}
