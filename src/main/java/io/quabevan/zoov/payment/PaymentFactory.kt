/*
 * Sets up the card SDK with the key from resources on first access to this object. It then hands
 * out one shared card payment, and a new wallet payment on each call.
 */
package io.quabevan.zoov.payment

import com.stripe.android.PaymentConfiguration
import io.quabevan.zoov.payment.stripe.StripePayment
import io.quabevan.zoov.payment.stripe.StripeWalletPayment
import splitties.init.appCtx

/** The payment provider of the app: the card provider, its key from the `payment_provider_key` setting. */
object PaymentFactory {
    init {
        PaymentConfiguration.init(appCtx, appCtx.getString(R.string.payment_provider_key))
    }

    val payment: IPayment = StripePayment()

    fun getWalletPayment(): IWalletPayment? = StripeWalletPayment()
}
