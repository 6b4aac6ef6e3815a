/*
 * Pays a wallet deposit through the SDK's payment sheet. init creates the sheet for the fragment
 * and maps each sheet result to one WalletPaymentCallback method. initPayment then presents the
 * sheet for the deposit. init must therefore be called first.
 */
package io.quabevan.zoov.payment.stripe

import androidx.fragment.app.Fragment
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import io.quabevan.zoov.network.model.payment.DepositResponse
import io.quabevan.zoov.payment.IWalletPayment
import io.quabevan.zoov.payment.WalletPaymentCallback

/** The card provider's payment sheet paying a wallet deposit. */
class StripeWalletPayment : IWalletPayment {
    /**
     * Stays null until init runs. An initPayment call before that does nothing.
     */
    private var paymentSheet: PaymentSheet? = null

    /**
     * The sheet is created as the fragment's view is created. The result lambda is kept for the
     * lifetime of the sheet.
     */
    override fun init(fragment: Fragment, callback: WalletPaymentCallback) {
        paymentSheet = PaymentSheet(fragment) { result ->
            when (result) {
                is PaymentSheetResult.Completed -> callback.onPaymentCompleted()
                is PaymentSheetResult.Canceled -> callback.onPaymentCanceled()
                is PaymentSheetResult.Failed -> callback.onPaymentFailed(result.error)
            }
        }
    }

    override fun initPayment(deposit: DepositResponse) {
        // Uses the deposit's secret as the payment intent client secret.
        paymentSheet?.presentWithPaymentIntent(deposit.secret)
    }
}
