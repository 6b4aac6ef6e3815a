/*
 * Implements IPayment on top of the Stripe SDK. The card is read from AddPaymentView, and the
 * payment method is created with a suspending SDK call. Authentication and confirmation both go
 * through confirmStripePayment. Their results arrive later as a request code and an Intent, which
 * the two handle methods pass to the SDK's onPaymentResult. That call is also what tells whether
 * the result belonged to the SDK at all.
 */
package io.quabevan.zoov.payment.stripe

import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethodCreateParams
import io.quabevan.zoov.payment.IPayment
import io.quabevan.zoov.payment.PaymentResultCallback
import io.quabevan.zoov.payment.domain.PreAuthData
import io.quabevan.zoov.payment.stripe.utils.extention.confirmStripePayment
import io.quabevan.zoov.payment.stripe.utils.extention.getStripe
import io.quabevan.zoov.payment.view.AddPaymentView

/** The card provider: payment methods are created and payments confirmed by its SDK. */
class StripePayment : IPayment {

    /**
     * Returns true when the card cannot be read, when its number matches no known brand, or when
     * the CVC is empty or only blanks. A CVC of "  " is therefore an error.
     */
    override fun hasError(addPaymentView: AddPaymentView): Boolean =
        addPaymentView.getCard() == null ||
            addPaymentView.binding.paymentMethodCreateEtCardNumber.cardBrand == CardBrand.Unknown ||
            addPaymentView.binding.paymentMethodCreateEtCvc.text.isNullOrBlank()

    override suspend fun createPaymentMethod(
        fragment: Fragment,
        addPaymentView: AddPaymentView,
        onSuccess: (cardToken: String?, paymentMethodId: String?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Without a readable card, onError gets an IllegalArgumentException and onSuccess is never
        // called.
        val card = addPaymentView.getCard() ?: return onError(IllegalArgumentException("Invalid card"))
        // Any exception from the SDK call, including a network failure, goes to onError rather
        // than up to the caller.
        try {
            val paymentMethod = fragment.getStripe().createPaymentMethod(PaymentMethodCreateParams.create(card))
            // The card token argument is always null here; only the payment method id is passed.
            onSuccess(null, paymentMethod.id)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Starts the SDK's confirmation flow, which may show an authentication screen. Its result
     * comes back through handleAuthenticatePaymentMethodResult.
     */
    override fun authenticatePaymentMethod(fragment: Fragment, preAuthData: PreAuthData) {
        fragment.confirmStripePayment(preAuthData)
    }

    override fun handleAuthenticatePaymentMethodResult(
        fragment: Fragment,
        onResult: (hasSucceeded: Boolean, errorMessage: String?) -> Unit,
        requestCode: Int,
        data: Intent?,
        resultCode: Int
    ) {
        // handled is false when requestCode does not belong to the SDK.
        val handled = fragment.getStripe().onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                // Succeeds only on SUCCEEDED. Any other outcome reports false with the SDK's
                // failure message.
                onResult(result.outcome == StripeIntentResult.Outcome.SUCCEEDED, result.failureMessage)
            }

            override fun onError(e: Exception) {
                onResult(false, e.message)
            }
        })
        // Ensures the caller gets an answer even for a result the SDK does not recognise.
        if (!handled) onResult(false, null)
    }

    /**
     * Confirmation uses exactly the same SDK flow as authentication.
     */
    override fun confirmPayment(fragment: Fragment, preAuthData: PreAuthData) {
        authenticatePaymentMethod(fragment, preAuthData)
    }

    /**
     * Returns whether the SDK handled this requestCode, so the caller can pass other results on.
     */
    override fun handlePaymentResult(
        fragment: Fragment,
        requestCode: Int,
        data: Intent?,
        callback: PaymentResultCallback
    ): Boolean = fragment.getStripe().onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
        override fun onSuccess(result: PaymentIntentResult) {
            // Each outcome maps to one callback. Any outcome other than the three listed becomes
            // an error that names it.
            when (result.outcome) {
                StripeIntentResult.Outcome.SUCCEEDED -> callback.onPaymentSuccess(null)
                StripeIntentResult.Outcome.FAILED -> callback.onPaymentFailed(result.failureMessage)
                StripeIntentResult.Outcome.CANCELED -> callback.onPaymentCanceled()
                else -> callback.onPaymentError(IllegalStateException("Payment outcome ${result.outcome}"))
            }
        }

        override fun onError(e: Exception) {
            // SDK errors go to onPaymentError, unlike FAILED outcomes, which go to
            // onPaymentFailed.
            callback.onPaymentError(e)
        }
    })
}
