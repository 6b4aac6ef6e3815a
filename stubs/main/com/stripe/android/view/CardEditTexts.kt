// Stand-in for the card provider's SDK card fields (see com/stripe/android/Stripe.kt): the brand
// comes from the typed number, the expiry date is checked against the current month.
package com.stripe.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.stripe.android.model.CardBrand
import java.util.Calendar

class CardNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    val cardBrand: CardBrand get() = CardBrand.fromCardNumber(text?.toString())
}

class ExpiryDateEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** Month and four-digit year of a typed "MM/YY" (or "MMYY") not in the past, else null. */
    val validatedDate: Pair<Int, Int>?
        get() {
            val digits = text?.toString().orEmpty().filter { it.isDigit() }
            if (digits.length != 4) return null
            val month = digits.take(2).toInt()
            val year = 2000 + digits.takeLast(2).toInt()
            val now = Calendar.getInstance()
            val thisYear = now.get(Calendar.YEAR)
            if (month !in 1..12 || year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) return null
            return month to year
        }

    val isDateValid: Boolean get() = validatedDate != null
}
