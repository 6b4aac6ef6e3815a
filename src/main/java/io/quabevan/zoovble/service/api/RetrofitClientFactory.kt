/*
 * Builds Retrofit clients. getBaseRetrofit takes an OkHttp builder that has connection specs,
 * HeaderInterceptor and, for authenticated clients, a TokenAuthenticator. It appends the logging
 * interceptor and attaches the client to a Retrofit builder that uses the shared lenient Gson and
 * both the coroutine and RxJava2 call adapters. ZoovBLE.url must be set before the first call, or
 * the !! throws. getAcceptedLanguage and getUserAgent supply header values.
 */
package io.quabevan.zoovble.service.api

import android.os.Build

import androidx.core.os.LocaleListCompat

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.service.api._interceptor.HeaderInterceptor
import io.quabevan.zoovble.util.log.ZoovLog

import java.util.Locale

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientFactory {

    private fun getBaseOkHttp(withAuth : Boolean): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        // Listing MODERN_TLS next to CLEARTEXT lets the client reach both https and plain http
        // base URLs.
        builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .addInterceptor(HeaderInterceptor(withAuth))
                .apply {
                  // Only authenticated clients get the authenticator, which OkHttp calls when a
                  // response is 401.
                  if(withAuth) this.authenticator(TokenAuthenticator())
                }

        return builder
    }
    /**
     * Every Retrofit built here shares this instance, and setLenient lets it accept malformed JSON
     * such as unquoted names.
     */
    var gson: Gson = GsonBuilder().setLenient().create()

    private fun getBaseRetrofitBuilder():Retrofit.Builder {
        val baseUrl = ZoovBLE.url!!

       return Retrofit.Builder().baseUrl(baseUrl)
               .addConverterFactory(GsonConverterFactory.create(gson))
               .addCallAdapterFactory(CoroutineCallAdapterFactory())
               .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }

    private fun getHttpLoggingInterceptor(verbose: Boolean = true): Interceptor {
        var loggingInterceptor = HttpLoggingInterceptor { s -> ZoovLog.HTTP.i(s) }
        // The credentials never reach the log.
        loggingInterceptor.redactHeader("Authorization")
        loggingInterceptor.redactHeader("X-Zoov-ApiKey")
        if (verbose) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        }

        return loggingInterceptor
    }

    fun getAcceptedLanguage() : String {
        // Gives the adjusted default locales as comma-separated language tags, for example
        // "fr-FR,en-US".
        return LocaleListCompat.getAdjustedDefault().toLanguageTags()
    }


    fun getUserAgent() : String  {
        val locale = Locale.getDefault()
        // Combines a fixed library version with the Android release, the default locale tag and
        // the device model, for example "ZoovBLE/1.11.2 (Linux; Android 13; fr-FR; Pixel 7)".
        return "ZoovBLE/1.11.2 (Linux; Android ${Build.VERSION.RELEASE}; ${locale.toLanguageTag()}; ${Build.MODEL})"
    }

    fun getBaseRetrofit(verbose: Boolean = false, auth: Boolean=true) : Retrofit {
        // Logging is added after HeaderInterceptor, so logged requests show the injected headers,
        // with the credentials redacted. Bodies, which carry tokens and keys, are logged only when
        // verbose.
        val okHttpClient = getBaseOkHttp(auth)
                .addInterceptor(getHttpLoggingInterceptor(verbose))
                .build()
        return getBaseRetrofitBuilder().client(okHttpClient).build()
    }
}
