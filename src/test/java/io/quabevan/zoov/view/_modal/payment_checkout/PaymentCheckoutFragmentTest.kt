/*
 * Opens the payment checkout sheet over the payment list and checks what it shows and what
 * pressing Pay does. setUp starts the app signed in with one default card pm_a, stores 4 for
 * payment pi_1 on the backend and opens MainActivity on the payment screen. openCheckout then
 * navigates to the sheet and waits until its spinner has selected pm_a. Stripe.accept and
 * PaymentArea.acceptPayments decide whether the provider's confirmation or the backend retry
 * succeeds. Tests read PaymentArea's payments, paidWith and endedRentals to see what the sheet
 * sent.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import com.stripe.android.Stripe
import io.quabevan.zoov.R
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.trip.TripEnded
import io.quabevan.zoov.payment.view.PaymentMethodSpinner
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.view.payment_method.PaymentTestApp
import io.quabevan.zoov.view.payment_method.PaymentTestApp.navController
import io.quabevan.zoov.view.payment_method.PaymentTestApp.texts
import io.quabevan.zoov.view.payment_method.list.ListPaymentMethodFragmentArgs
import io.quabevan.zoov.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.PaymentArea

@RunWith(RobolectricTestRunner::class)
class PaymentCheckoutFragmentTest {
    private lateinit var activity: MainActivity
    /**
     * 600 s, 1500 m and an amount of 350 in EUR appear on the sheet as "10 min", "1.5 km" and
     * "€3.50".
     */
    private val trip = TripEnded("t1", duration = 600, distance = 1500.0, pricing = TripEnded.TripPricing(MoneyAmount(350, "EUR")))

    @Before
    fun setUp() {
        PaymentTestApp.start()
        PaymentArea.addCard(PaymentTestApp.USER, "pm_a", "visa", "4242", default = true)
        // A decline leaves this 4 unchanged, while a paid backend retry turns it into 3.
        PaymentArea.payments["pi_1"] = 4
        activity = PaymentTestApp.openPayment().get()
    }

    /** The provider stand-in is shared by every test class: back to declining. */
    @After
    fun tearDown() {
        Stripe.accept = false
    }

    /** The sheet opened by its destination, as the screens of the full app reach it; its view once the customer is read. */
    private fun openCheckout(args: PaymentCheckoutFragmentArgs): View {
        // The bundle keys must match the destination's argument names. Absent args, such as a
        // missing trip or rentalId, go in as nulls, as some tests rely on.
        activity.navController.navigate(R.id.paymentCheckoutFragment, bundleOf("paymentInfo" to args.paymentInfo, "trip" to args.trip, "rentalId" to args.rentalId))
        lateinit var root: View
        // The sheet lives in the navigation host's child fragments, and lastOrNull takes the
        // newest one because a second sheet opens after popBackStack. Waiting for pm_a to be
        // selected means the customer's cards have loaded before Pay is pressed.
        waitFor("sheet") {
            val sheet = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
                .filterIsInstance<PaymentCheckoutFragment>().lastOrNull()
            // The root is captured on every poll, so the returned view always belongs to the sheet
            // that passed the check.
            sheet?.view?.let { root = it }
            sheet?.view?.findViewById<PaymentMethodSpinner>(R.id.layoutSpinner)?.selectedPaymentMethodId == "pm_a"
        }
        return root
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tripPaidThroughTheProviderEndsTheRentalAndHandsTheResultBack() {
        val sheet = openCheckout(PaymentCheckoutFragmentArgs(
            PaymentInfo("pi_1", "pm_a", "pi_1_secret", status = PaymentInfo.Status.PAYMENT_NEEDS_ACTION), trip, "r1"))
        assertEquals("Pay your last trip", sheet.text(R.id.textViewTitle))
        assertEquals(listOf("10 min", "1.5 km"), listOf(sheet.text(R.id.textViewTripDuration), sheet.text(R.id.textViewTripDistance)))
        // Total €3.50, €0.00 already paid, €3.50 left to pay.
        assertEquals(listOf("€3.50", "€0.00", "€3.50"), listOf(R.id.textViewTotal, R.id.textViewAlreadyPayed, R.id.textViewToPay).map { sheet.text(it) })

        // Acceptance is set only after the screen was checked, so only the confirmation triggered
        // by Pay sees it.
        Stripe.accept = true
        sheet.findViewById<View>(R.id.buttonPay).performClick()
        waitFor("sheet closed") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
        // The rentalId "r1" given in the args comes back as the rental that was ended.
        assertEquals(listOf("r1"), PaymentArea.endedRentals)
        assertEquals("Payment done.", ShadowToast.getTextOfLatestToast())
        // The result is put in the saved state of the list entry, which is current once the sheet
        // has closed.
        assertEquals("success", activity.navController.currentBackStackEntry!!.savedStateHandle.get<String>(PaymentCheckoutFragment.NAVIGATION_PAYMENT))
    }

    @Test
    fun declinedPaymentsShowTheMethodError() {
        // Paid again on the backend, which declines it.
        val sheet = openCheckout(PaymentCheckoutFragmentArgs(PaymentInfo("pi_1", status = PaymentInfo.Status.PAYMENT_FAILED)))
        // Without a trip, the sheet switches to the change-method title and button and hides the
        // trip card.
        assertEquals(listOf("Change your payment method", "Use this payment method"), listOf(sheet.text(R.id.textViewTitle), sheet.text(R.id.buttonPay)))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.cardViewTripInfo).visibility)
        sheet.findViewById<View>(R.id.buttonPay).performClick()
        waitFor("error") { "Please choose another payment method." in texts(sheet.findViewById(R.id.layoutSpinner)) }
        // The value stays 4 and no rental is ended, so the decline changed nothing on the backend.
        assertEquals(4, PaymentArea.payments["pi_1"])
        assertTrue(PaymentArea.endedRentals.isEmpty())

        // Declined by the provider's confirmation.
        activity.navController.popBackStack()
        val needsAction = openCheckout(PaymentCheckoutFragmentArgs(
            PaymentInfo("pi_1", "pm_a", "pi_1_secret", status = PaymentInfo.Status.PAYMENT_NEEDS_ACTION), trip))
        needsAction.findViewById<View>(R.id.buttonPay).performClick()
        waitFor("declined") { ShadowToast.getTextOfLatestToast() == "The payment could not be processed." }
        waitFor("error") { "Please choose a valid payment method to pay this trip." in texts(needsAction.findViewById(R.id.layoutSpinner)) }
        // After the decline the sheet stays open so that another method can be chosen.
        assertEquals(R.id.paymentCheckoutFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun theCardPickedInTheSpinnerIsTheOnePaid() {
        PaymentArea.addCard(PaymentTestApp.USER, "pm_b", "mastercard", "4444")
        val spinner = openCheckout(PaymentCheckoutFragmentArgs(PaymentInfo("pi_1", status = PaymentInfo.Status.PAYMENT_FAILED), trip))
            .findViewById<PaymentMethodSpinner>(R.id.layoutSpinner).getChildAt(0) as Spinner
        // Three entries are expected: the add-payment-method row at position 0 and the two cards.
        // Position 2 is the one that pays with pm_b.
        waitFor("both cards") { spinner.adapter.count == 3 }
        spinner.setSelection(2)
        // A PAYMENT_FAILED payment is retried on the backend, so here the backend flag decides,
        // not the provider.
        PaymentArea.acceptPayments = true
        // rootView reaches the sheet's root, where the Pay button is.
        spinner.rootView.findViewById<View>(R.id.buttonPay).performClick()
        waitFor("paid") { PaymentArea.payments["pi_1"] == 3 }
        assertEquals("pm_b", PaymentArea.paidWith["pi_1"])
    }

    @Test
    fun addPaymentMethodRowOpensTheList() {
        val sheet = openCheckout(PaymentCheckoutFragmentArgs(PaymentInfo("pi_1", status = PaymentInfo.Status.PAYMENT_FAILED), trip))
        (sheet.findViewById<PaymentMethodSpinner>(R.id.layoutSpinner).getChildAt(0) as Spinner).setSelection(0)
        waitFor("list") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
        val args = ListPaymentMethodFragmentArgs.fromBundle(activity.navController.currentBackStackEntry!!.arguments!!)
        // The list opens able to select a card and knows that it came from the checkout, but does
        // not ask for a double return.
        assertTrue(args.canSelect && args.fromCheckout)
        assertFalse(args.needDoubleReturn)
    }
}
