/*
 * Formats dates with the first locale of the context's configuration. Times follow the device's
 * 12- or 24-hour setting through Android's DateFormat.
 */
package io.quabevan.zoov.utils

import android.content.Context
import java.text.DateFormat
import java.util.Date

/** Dates and times as the user's locale writes them. */
object StringUtils {
    fun getShortFormatDatePretty(context: Context, date: Date): String =
        DateFormat.getDateInstance(DateFormat.SHORT, locale(context)).format(date)

    fun getLongFormatDatePretty(context: Context, date: Date): String =
        DateFormat.getDateInstance(DateFormat.LONG, locale(context)).format(date)

    fun getFormatTimePretty(context: Context, date: Date): String =
        android.text.format.DateFormat.getTimeFormat(context).format(date)

    private fun locale(context: Context) = context.resources.configuration.locales[0]
}
