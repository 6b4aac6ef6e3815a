/*
 * Tagged Timber loggers, one per app area, and the variant flag this build reports.
 */
package io.quabevan.zoov.core.utils.log

import timber.log.Timber

// Log trees of the app, one tag per area, as in the library's ZoovLog.
object ZoovLog {
    /**
     * Timber.tag applies only to the next log call on this thread, so read these getters at each
     * call rather than storing the returned tree.
     */
    val API: Timber.Tree
        /**
         * E.g. ZoovLog.API.i("x") logs "x" with the tag "[API]", as the network logging
         * interceptor does.
         */
        inline get() = Timber.tag("[API]")

    /**
     * Each getter differs from the others only in its tag.
     */
    val APP_NAV: Timber.Tree
        inline get() = Timber.tag("[APP][NAV]")

    val MAP: Timber.Tree
        inline get() = Timber.tag("[MAP]")

    val PAYMENT: Timber.Tree
        inline get() = Timber.tag("[PAYMENT]")

    val QR_CODE: Timber.Tree
        inline get() = Timber.tag("[QR_CODE]")

    val UI: Timber.Tree
        inline get() = Timber.tag("[UI]")
}

/** This build is the sharing variant. */
fun isLeasingVariant(): Boolean = false

