/*
 * Splits values into a number and a unit for two text views. The fill methods add the base unit
 * after the prefix the split returns.
 */
package io.quabevan.zoov.utils

import android.widget.TextView
import java.util.Locale

/** Values split in a number and its unit, to show them in two text views. */
object UnitSplittedUtils {
    /** Seconds as ("12", "min") under an hour, else ("1:05", "h"). */
    fun getDurationPrettyPrint(seconds: Long): Pair<String, String> {
        // Integer division drops leftover seconds. 3599 s gives 59 min.
        val minutes = seconds / 60
        // From 60 minutes up, the hours are shown with two-digit minutes. 3900 s gives 65 min,
        // which becomes ("1:05", "h").
        return if (minutes < 60) Pair("$minutes", "min")
        else Pair(String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60), "h")
    }

    /** A value and its prefix: ("350", "") below a thousand, else ("1.2", "k"). */
    fun getValuePrettyPrint(value: Double): Pair<String, String> =
        if (value < 1000) Pair("${value.toInt()}", "")
        else Pair(String.format(Locale.US, "%.1f", value / 1000), "k")

    /**
     * The extra unit is empty, because the split already carries "min" or "h".
     */
    fun fillDurationView(seconds: Int, valueView: TextView, unitView: TextView) =
        fill(getDurationPrettyPrint(seconds.toLong()), "", valueView, unitView)

    /** Metres. */
    fun fillDistanceView(distance: Double, valueView: TextView, unitView: TextView) =
        fill(getValuePrettyPrint(distance), "m", valueView, unitView)

    /** Grams of CO2. */
    fun fillCo2View(carbon: Double, valueView: TextView, unitView: TextView) =
        fill(getValuePrettyPrint(carbon), "g", valueView, unitView)

    /**
     * The calories are truncated, not rounded: 12.9 gives "12" and "kcal". There is no thousands
     * split.
     */
    fun fillCalView(calories: Double, valueView: TextView, unitView: TextView) =
        fill(Pair("${calories.toInt()}", "kcal"), "", valueView, unitView)

    /**
     * Writes the number to valueView and the prefix plus unit to unitView.
     */
    private fun fill(split: Pair<String, String>, unit: String, valueView: TextView, unitView: TextView) {
        valueView.text = split.first
        // Example: 1234 metres gives "1.2" and "k" + "m", shown as "km". 850 grams gives "850" and
        // "g".
        unitView.text = split.second + unit
    }
}
