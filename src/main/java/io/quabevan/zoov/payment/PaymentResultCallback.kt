/*
 * Receives payment outcomes; only onPaymentProcessing has an empty default body.
 */
package io.quabevan.zoov.payment

interface PaymentResultCallback {
    fun onPaymentSuccess(paymentId: String?, message: String? = null)
    fun onPaymentFailed(reason: String? = null)
    fun onPaymentProcessing() {}
    fun onPaymentCanceled()
    fun onPaymentError(exception: Exception)
}
