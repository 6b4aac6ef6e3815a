// Stand-in for the card provider's SDK (a billing service; the served SDK calls the provider's
// servers): only the members this app calls. Creating a payment method and confirming a payment
// answer declined unless a test sets `Stripe.accept` itself.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * The context is ignored and the key is never checked, whereas the SDK rejects a blank or secret
 * key when it is constructed.
 */
class Stripe(context: Context, val publishableKey: String) {

    suspend fun createPaymentMethod(params: PaymentMethodCreateParams): PaymentMethod {
        if (!accept) throw IllegalStateException(DECLINED)
        val card = params.card
        val brand = CardBrand.fromCardNumber(card.number).name.lowercase()
        // No call leaves the device: the id is built from the brand, the last four digits, the
        // expiry and a counter, and nothing checks the number, CVC or expiry.
        return PaymentMethod("pm_${brand}_${card.number.filter { it.isDigit() }.takeLast(4)}_${card.expiryMonth}_${card.expiryYear}_${++count}")
    }

    /** The provider's confirmation screen answers through the fragment's onActivityResult. */
    fun confirmPayment(fragment: Fragment, params: ConfirmPaymentIntentParams) {
        val outcome = if (accept) StripeIntentResult.Outcome.SUCCEEDED else StripeIntentResult.Outcome.FAILED
        val data = Intent().putExtra(EXTRA_OUTCOME, outcome).putExtra(EXTRA_INTENT, params.clientSecret)
        // No screen is shown: the fragment gets RESULT_OK on the next main-loop turn, even when
        // the outcome is FAILED.
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data) }
    }

    fun confirmPayment(activity: ComponentActivity, params: ConfirmPaymentIntentParams) {
        activity.startActivityForResult(Intent(ACTION_CONFIRM).putExtra(EXTRA_INTENT, params.clientSecret), PAYMENT_REQUEST_CODE)
    }

    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false
        val outcome = data.getIntExtra(EXTRA_OUTCOME, StripeIntentResult.Outcome.UNKNOWN)
        callback.onSuccess(PaymentIntentResult(outcome, if (outcome == StripeIntentResult.Outcome.FAILED) DECLINED else null))
        return true
    }

    companion object {
        /** Set by a test only: the provider then accepts cards and payments. */
        @Volatile var accept = false
        private var count = 0
        const val PAYMENT_REQUEST_CODE = 50000
        const val DECLINED = "Your card was declined."
        private const val ACTION_CONFIRM = "com.stripe.android.CONFIRM_PAYMENT"
        private const val EXTRA_OUTCOME = "outcome"
        private const val EXTRA_INTENT = "client_secret"
    }
}

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

abstract class StripeIntentResult(val outcome: Int, val failureMessage: String?) {
    object Outcome {
        const val UNKNOWN = 0
        const val SUCCEEDED = 1
        const val FAILED = 2
        const val CANCELED = 3
    }
}

class PaymentIntentResult(outcome: Int, failureMessage: String?) : StripeIntentResult(outcome, failureMessage)

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null
        fun init(context: Context, publishableKey: String) { instance = PaymentConfiguration(publishableKey) }
        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}

class PaymentAuthConfig private constructor(private val stripe3ds2Config: Stripe3ds2Config?) {
    class Builder {
        private var config: Stripe3ds2Config? = null
        fun set3ds2Config(config: Stripe3ds2Config) = apply { this.config = config }
        fun build() = PaymentAuthConfig(config)
    }

    class Stripe3ds2Config(private val timeout: Int, private val uiCustomization: Stripe3ds2UiCustomization?) {
        class Builder {
            private var timeout = 5
            private var ui: Stripe3ds2UiCustomization? = null
            fun setTimeout(timeout: Int) = apply { this.timeout = timeout }
            fun setUiCustomization(ui: Stripe3ds2UiCustomization) = apply { this.ui = ui }
            fun build() = Stripe3ds2Config(timeout, ui)
        }
    }

    class Stripe3ds2UiCustomization(private val labelCustomization: Stripe3ds2LabelCustomization?) {
        class Builder {
            private var label: Stripe3ds2LabelCustomization? = null
            fun setLabelCustomization(label: Stripe3ds2LabelCustomization) = apply { this.label = label }
            fun build() = Stripe3ds2UiCustomization(label)
        }
    }

    class Stripe3ds2LabelCustomization(private val textFontSize: Int) {
        class Builder {
            private var size = 0
            fun setTextFontSize(size: Int) = apply { this.size = size }
            fun build() = Stripe3ds2LabelCustomization(size)
        }
    }

    companion object {
        private var instance: PaymentAuthConfig? = null
        /**
         * The config is only stored; nothing here reads it, so the 3DS2 settings change nothing.
         */
        fun init(config: PaymentAuthConfig) { instance = config }
    }
}
