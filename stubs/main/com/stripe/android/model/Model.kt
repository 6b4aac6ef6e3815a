// Stand-in for the card provider's SDK models (see com/stripe/android/Stripe.kt).
package com.stripe.android.model

/**
 * Picks a card brand from a number's leading digits, taking the first entry in declaration order
 * whose prefix range matches, else Unknown; the other classes only hold card and payment values
 * given to their builders and factories.
 */
enum class CardBrand(private val prefixes: List<IntRange>) {
    AmericanExpress(listOf(34..34, 37..37)),
    Discover(listOf(60..60, 64..65)),
    JCB(listOf(35..35)),
    DinersClub(listOf(36..36, 30..30, 38..39)),
    Visa(listOf(4..4)),
    MasterCard(listOf(2221..2720, 51..55)),
    UnionPay(listOf(62..62)),
    Unknown(emptyList());

    companion object {
        /** The brand whose number prefixes start the given digits. */
        fun fromCardNumber(number: String?): CardBrand {
            val digits = number.orEmpty().filter { it.isDigit() }
            return values().firstOrNull { brand ->
                brand.prefixes.any { range ->
                    val len = range.first.toString().length
                    digits.length >= len && digits.take(len).toInt() in range
                }
            } ?: Unknown
        }
    }
}

class PaymentMethod(val id: String?)

class PaymentMethodCreateParams private constructor(val card: Card) {
    class Card private constructor(val number: String, val cvc: String?, val expiryMonth: Int?, val expiryYear: Int?) {
        class Builder {
            private var number = ""
            private var cvc: String? = null
            private var month: Int? = null
            private var year: Int? = null
            fun setNumber(number: String?) = apply { this.number = number.orEmpty() }
            fun setCvc(cvc: String?) = apply { this.cvc = cvc }
            fun setExpiryMonth(month: Int?) = apply { this.month = month }
            fun setExpiryYear(year: Int?) = apply { this.year = year }
            fun build() = Card(number, cvc, month, year)
        }
    }

    companion object {
        fun create(card: Card) = PaymentMethodCreateParams(card)
    }
}

class ConfirmPaymentIntentParams private constructor(val paymentMethodId: String, val clientSecret: String) {
    companion object {
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String) =
            ConfirmPaymentIntentParams(paymentMethodId, clientSecret)
    }
}
