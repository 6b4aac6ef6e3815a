/*
 * Abstracts one card payment provider behind calls that a fragment makes in turn: check the form,
 * create a payment method, then authenticate or confirm with PreAuthData. Each activity step is
 * answered by a matching handle method.
 */
package io.quabevan.zoov.payment

import android.content.Intent
import androidx.fragment.app.Fragment
import io.quabevan.zoov.payment.domain.PreAuthData
import io.quabevan.zoov.payment.view.AddPaymentView

/** A card payment provider: card checks, payment method creation, authentication and payment. */
interface IPayment {
    fun hasError(addPaymentView: AddPaymentView): Boolean

    /** Calls onSuccess with the provider's card token or payment method id, else onError. */
    suspend fun createPaymentMethod(
        fragment: Fragment,
        addPaymentView: AddPaymentView,
        onSuccess: (cardToken: String?, paymentMethodId: String?) -> Unit,
        onError: (Throwable) -> Unit
    )

    /** Starts the provider's authentication; its result comes back in the fragment's onActivityResult. */
    fun authenticatePaymentMethod(fragment: Fragment, preAuthData: PreAuthData)

    /**
     * Called from onActivityResult; its parameters run requestCode, data, resultCode, unlike
     * onActivityResult's requestCode, resultCode, data.
     */
    fun handleAuthenticatePaymentMethodResult(
        fragment: Fragment,
        onResult: (hasSucceeded: Boolean, errorMessage: String?) -> Unit,
        requestCode: Int,
        data: Intent?,
        resultCode: Int
    )

    /**
     * Takes the same PreAuthData as authenticatePaymentMethod; its outcome is read through
     * handlePaymentResult.
     */
    fun confirmPayment(fragment: Fragment, preAuthData: PreAuthData)

    /** False when the activity result is not the provider's. */
    fun handlePaymentResult(fragment: Fragment, requestCode: Int, data: Intent?, callback: PaymentResultCallback): Boolean
}
