// Stand-in for the card provider's SDK payment sheet (see com/stripe/android/Stripe.kt): the sheet
// answers Failed (declined) unless a test sets `Stripe.accept` itself.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.Stripe

class PaymentSheet(private val fragment: Fragment, private val callback: PaymentSheetResultCallback) {
    fun presentWithPaymentIntent(paymentIntentClientSecret: String) {
        val result = if (Stripe.accept) PaymentSheetResult.Completed
        else PaymentSheetResult.Failed(IllegalStateException(Stripe.DECLINED))
        // No sheet appears; the callback gets the result on the next main-loop turn, and it is
        // never Canceled.
        Handler(Looper.getMainLooper()).post { callback.onPaymentSheetResult(result) }
    }
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
