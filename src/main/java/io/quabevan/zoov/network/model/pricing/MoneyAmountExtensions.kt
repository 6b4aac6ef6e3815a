/*
 * Formats a nullable amount, falling back to zero in the default resource currency when the
 * receiver is null.
 */
package io.quabevan.zoov.network.model.pricing

import android.content.Context
import io.quabevan.zoov.network.R

fun MoneyAmount?.prettyPrint(context: Context): String =
    (this?.let { MoneyAmount.prettyPrint(it.amount, it.currency) }
        ?: MoneyAmount.prettyPrint(0, context.getString(R.string.default_currency)))
