/*
 * Represents a money amount in cents with a currency code, and formats cent amounts as locale
 * currency strings. Gson reads it through the nested Deserializer, which accepts JSON null, a bare
 * number in whole units, or an object with amount and currency. The companion formatters divide by
 * 100 and take the currency either from an explicit code or from the default_currency string
 * resource.
 */
package io.quabevan.zoov.network.model.pricing

import android.content.Context
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.network.R
import java.io.Serializable
import java.lang.reflect.Type
import java.text.NumberFormat
import java.util.Currency

data class MoneyAmount(
    @SerializedName("amount") var amount: Int,
    @SerializedName("currency") var currency: String
) : Serializable {

    /**
     * A string or boolean primitive is not caught by the number check and falls through to
     * asJsonObject, which throws.
     */
    class Deserializer : JsonDeserializer<MoneyAmount?> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): MoneyAmount? {
            // if null
            if (json.isJsonNull) return null
            // if just number float
            if (json.isJsonPrimitive) with(json.asJsonPrimitive) {
                if (isNumber) {
                    // Converted to cents and rounded, with EUR assumed, e.g. 12.5 becomes 1250.
                    val amount = Math.round(asNumber.toDouble() * 100).toInt()
                    return MoneyAmount(amount, "EUR")
                }
            }

            // else if complex MoneyAmount object
            val obj = json.asJsonObject
            // Both keys are read without a presence check, so a missing key gives null here and
            // the conversion call fails.
            val amount = obj["amount"].asInt
            val currency = obj["currency"].asString
            return MoneyAmount(amount, currency)
        }
    }

    companion object {
        /**
         * Shows whole units only: 1299 cents becomes 12.99f, truncated to 12, and is printed with
         * no fraction digits in the default resource currency.
         */
        fun prettyNoFractionDigitsPrint(amount: Int, context: Context): String =
            NumberFormat.getCurrencyInstance().apply {
                minimumFractionDigits = 0
                currency = Currency.getInstance(context.getString(R.string.default_currency))
            }.format(
                (amount / 100f).toInt()
            )

        fun prettyPrint(amount: Int, currency: String): String =
            NumberFormat.getCurrencyInstance().apply {
                minimumFractionDigits = 2
                this.currency = Currency.getInstance(currency)
            }.format(
                amount / 100f
            )

        /**
         * The float is still read as cents, so 250f is divided to 2.5 and printed as 2.50 in the
         * given currency.
         */
        fun prettyPrint(amount: Float, currency: String): String =
            NumberFormat.getCurrencyInstance().apply {
                minimumFractionDigits = 2
                this.currency = Currency.getInstance(currency)
            }.format(
                amount / 100f
            )

        /**
         * Both context overloads read the default currency code from resources and hand off to the
         * explicit-code versions.
         */
        fun prettyPrint(amount: Float, context: Context): String =
            prettyPrint(amount, context.getString(R.string.default_currency))

        fun prettyPrint(amount: Int, context: Context): String =
            prettyPrint(amount, context.getString(R.string.default_currency))
    }
}
