/*
 * Runs once per process, before any activity of the app.
 */
package io.quabevan.zoov.app

import android.app.Application
import splitties.init.injectAsAppCtx

/**
 * The application: it sets the application context the app's objects read (splitties' appCtx),
 * which the libraries' start-up would set in a build with merged manifests.
 */
class ZoovApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set right after super.onCreate, so Session, RetrofitClientFactory and the other appCtx
        // readers find it already set.
        injectAsAppCtx()
    }
}
