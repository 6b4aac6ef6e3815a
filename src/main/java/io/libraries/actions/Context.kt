/*
 * Checks whether any installed activity answers an intent action, to probe for optional features.
 */
package io.libraries.actions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * This check does not call setPackage, so a match in any package counts. MATCH_DEFAULT_ONLY keeps
 * only activities that declare the DEFAULT category.
 */
fun Context.isFeatureAvailable(feature: Features): Boolean =
    packageManager
        .queryIntentActivities(Intent(feature.intent), PackageManager.MATCH_DEFAULT_ONLY)
        .isNotEmpty()

fun Context.isPaymentProviderMonext(): Boolean =
    packageManager
        .queryIntentActivities(
            Intent("io.quabevan.zoov.payment.monext.open"),
            PackageManager.MATCH_DEFAULT_ONLY
        ).isNotEmpty()
