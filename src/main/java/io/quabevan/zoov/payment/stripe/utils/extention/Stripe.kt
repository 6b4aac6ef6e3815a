/*
 * Helpers that start Stripe payment confirmation from either a Fragment or a ComponentActivity.
 * Each confirm path logs, then builds ConfirmPaymentIntentParams through buildConfirmParams, which
 * also installs a global 3DS2 authentication config. It then hands the params to a Stripe client
 * created from the app's publishable key. The PreAuthData overloads unpack the payment method id
 * and client secret before delegating to the string overloads.
 */
package io.quabevan.zoov.payment.stripe.utils.extention

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.payment.domain.PreAuthData

/**
 * Styling for the 3DS2 challenge screen; only the label text size (12) is customized, and other UI
 * elements keep the SDK defaults.
 */
fun getStripePaymentAuthConfig() =
    PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
        .setLabelCustomization(
            PaymentAuthConfig.Stripe3ds2LabelCustomization.Builder()
                .setTextFontSize(12)
                .build()
        )
        .build()

fun Fragment.getStripe() =
    requireContext().getStripe()

/**
 * Builds a new client on each call from the PaymentConfiguration singleton, so that singleton must
 * already hold the publishable key.
 */
fun Context.getStripe() =
    Stripe(this, PaymentConfiguration.getInstance(this).publishableKey)

fun buildConfirmParams(paymentMethodId: String, secret: String): ConfirmPaymentIntentParams {
    val paymentAuthConfig =
        PaymentAuthConfig.Builder()
            .set3ds2Config(
                PaymentAuthConfig.Stripe3ds2Config.Builder()
                    .setTimeout(5)
                    .setUiCustomization(
                        getStripePaymentAuthConfig()
                    )
                    .build()
            )
            .build()
    // Global side effect: every confirmation reinstalls this config for the whole SDK before the
    // params are created.
    PaymentAuthConfig.init(paymentAuthConfig)

    return ConfirmPaymentIntentParams
        .createWithPaymentMethodId(
            paymentMethodId,
            secret
        )
}

fun Fragment.confirmStripePayment(preAuthData: PreAuthData) {
    // A null paymentMethodId throws here, while a null clientSecret makes the call return silently
    // without confirming; the id is evaluated first, so it throws even when both are null.
    preAuthData.apply {
        confirmStripePayment(paymentMethodId!!, clientSecret ?: return)
    }
}

fun Fragment.confirmStripePayment(paymentMethodId: String, secret: String) {
    ZoovLog.PAYMENT.i("Start payment confirmation")
    val params = buildConfirmParams(paymentMethodId, secret)
    getStripe()
        .confirmPayment(
            this, params
        )
}

fun ComponentActivity.confirmStripePayment(preAuthData: PreAuthData) {
    preAuthData.apply {
        confirmStripePayment(paymentMethodId!!, clientSecret ?: return)
    }
}

fun ComponentActivity.confirmStripePayment(paymentMethodId: String, secret: String) {
    ZoovLog.PAYMENT.i("Start payment confirmation")
    val params = buildConfirmParams(paymentMethodId, secret)
    getStripe()
        .confirmPayment(
            this, params
        )
}
