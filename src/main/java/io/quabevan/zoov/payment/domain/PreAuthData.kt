/*
 * Carries what is needed to authenticate a payment method or confirm a payment. It can be built
 * here from a recovery PaymentInfo.
 */
package io.quabevan.zoov.payment.domain

import io.quabevan.zoov.network.model.recovery.PaymentInfo

/**
 * What the provider needs to authenticate a payment method or confirm a payment: a payment method
 * id with its client secret, or a card token (source) with the payment id.
 */
data class PreAuthData(
    var isDefault: Boolean = false,
    val sourceId: String? = null,
    val paymentIntentId: String? = null,
    val paymentMethodId: String? = null,
    val clientSecret: String? = null
)

/**
 * paymentId becomes paymentIntentId and secret becomes clientSecret. sourceId stays null and
 * isDefault stays false.
 */
fun PaymentInfo.toPreAuthData() = PreAuthData(
    paymentIntentId = paymentId,
    paymentMethodId = paymentMethodId,
    clientSecret = secret
)
