/*
 * Abstracts a wallet deposit payment: init binds the sheet to a fragment and its callback, and
 * initPayment then presents a deposit.
 */
package io.quabevan.zoov.payment

import androidx.fragment.app.Fragment
import io.quabevan.zoov.network.model.payment.DepositResponse

/** The provider's wallet payment sheet. init is called while the fragment's view is created. */
interface IWalletPayment {
    fun init(fragment: Fragment, callback: WalletPaymentCallback)
    fun initPayment(deposit: DepositResponse)
}

interface WalletPaymentCallback {
    fun onPaymentCompleted()
    fun onPaymentFailed(error: Throwable)
    fun onPaymentCanceled()
}
