/*
 * Returns support opening-hours text from remote config, falling back to an empty string when the
 * config or the selected literal is missing.
 */
package io.quabevan.zoov.api.help

import io.quabevan.zoov.core.model.SupportOpeningHours
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import java.util.Locale

object LiteralsRepository {

    fun getSupportOpeningHoursLiteral(): String {
        var result = ""
        val supportOpeningHours: SupportOpeningHours? = RemoteConfigHelper.getSupportOpeningHours()

        supportOpeningHours?.also {
            // Any French locale, such as fr-CA, selects French, and every other language selects
            // English.
            val isFr = Locale.getDefault().language == "fr"
            result = if (isFr) {
                it.literals?.fr
            } else {
                it.literals?.en
            } ?: ""
        }

        return result
    }
}
