/*
 * Opens the terms of use and privacy pages in whichever app handles a VIEW intent for their
 * addresses.
 */
package io.quabevan.zoov.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.quabevan.zoov.core.R

/**
 * Opens the legal pages, whose addresses are settings in the string resources.
 */
object CustomTabs {
    fun openGCU(context: Context) = open(context, context.getString(R.string.url_gcu))

    fun openPrivatePolicy(context: Context) = open(context, context.getString(R.string.url_private_policy))

    private fun open(context: Context, url: String) {
        // Uri.parse does not validate, so any string is passed on as the intent's data.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
