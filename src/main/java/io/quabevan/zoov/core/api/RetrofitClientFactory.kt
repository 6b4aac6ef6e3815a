/*
 * Holds the Retrofit client the API objects share, its Gson and the base URL setting. The OkHttp
 * client and Retrofit are both built lazily, on first use. Each request first passes an
 * interceptor that points it at the current base URL and adds the session token, then one that
 * logs the request and response lines to the API log.
 */
package io.quabevan.zoov.core.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import io.quabevan.zoov.core.R
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import splitties.init.appCtx

object RetrofitClientFactory {
    private const val PREFS = "zoov_settings"
    private const val KEY_BASE_URL = "api_base_url"

    /**
     * The API base URL setting: the stored value, else the one shipped in res. Each request is
     * sent to the current value, so clients created earlier follow a change.
     */
    var baseUrl: String
        get() = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, null) ?: appCtx.getString(R.string.api_base_url)
        set(value) = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_BASE_URL, value).apply()

    /**
     * ServiceError.from reads error bodies with this Gson too, so the MoneyAmount adapter applies
     * there as well.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(MoneyAmount::class.java, MoneyAmount.Deserializer())
        .create()

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val base = baseUrl.toHttpUrl()
                val request = chain.request()
                // Only scheme, host and port change, and the path built from the first base URL
                // stays. E.g. a stored base on another host at port 8080 sends the same path to
                // that host and port.
                val builder = request.newBuilder().url(
                    request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                )
                // Read per request, so a token saved or cleared in Session applies to the next
                // call.
                Session.token?.let { builder.header("Authorization", "Bearer $it") }
                chain.proceed(builder.build())
            }
            .addInterceptor(HttpLoggingInterceptor { ZoovLog.API.i(it) }.setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build()
    }

    /** The backend client: API base URL setting, token header, Gson, Rx and coroutine adapters. */
    val base: Retrofit by lazy {
        // baseUrl is read only once here; later changes reach requests only through the
        // interceptor.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
