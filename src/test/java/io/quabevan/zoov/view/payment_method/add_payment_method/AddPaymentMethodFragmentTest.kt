/*
 * Drives the add-card form under Robolectric. Each test opens the payment list through
 * PaymentTestApp, clicks the add icon on the first row and works on the form's binding. It then
 * types card data, sets Stripe.accept to choose the provider's answer and clicks create. Finally
 * it checks the navigation and the cards PaymentArea holds for PaymentTestApp.USER. Stripe.accept
 * is global, so tearDown puts it back to false after every test.
 */
package io.quabevan.zoov.view.payment_method.add_payment_method

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.stripe.android.Stripe
import io.quabevan.zoov.R
import io.quabevan.zoov.payment.databinding.LayoutCardViewAddPaymentBinding
import io.quabevan.zoov.payment.view.AddPaymentView
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.view.payment_method.PaymentTestApp
import io.quabevan.zoov.view.payment_method.PaymentTestApp.currentFragment
import io.quabevan.zoov.view.payment_method.PaymentTestApp.navController
import io.quabevan.zoov.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.PaymentArea

@RunWith(RobolectricTestRunner::class)
class AddPaymentMethodFragmentTest {
    /**
     * Assigned only in openForm, so a test must call openForm before it touches activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Runs before each test; openForm and the PaymentArea reads depend on it having run.
        PaymentTestApp.start()
    }

    /** The provider stand-in is shared by every test class: back to declining. */
    @After
    fun tearDown() {
        // An @After method runs even when the test fails, so a failed test cannot leave acceptance
        // on.
        Stripe.accept = false
    }

    /** The list's add action on the cards header opens the card form. */
    private fun openForm(): LayoutCardViewAddPaymentBinding {
        activity = PaymentTestApp.openPayment().get()
        val list = activity.currentFragment.requireView().findViewById<RecyclerView>(R.id.payment_method_list_recyclerView)
        // The adapter may still be null or empty right after opening, and itemCount counts as 0
        // until then; waitFor polls until the first row exists.
        waitFor("list") { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // getChildAt(0) would return null. The exact 1080 by 4000 size leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Child 0 is the first row laid out, the cards header.
        list.getChildAt(0).findViewById<View>(R.id.item_payment_imageView_icon).performClick()
        // The click's navigation is awaited, not asserted at once, because it may take effect
        // after performClick returns.
        waitFor("form") { activity.navController.currentDestination?.id == R.id.addPaymentMethodFragment }
        return activity.currentFragment.requireView().findViewById<AddPaymentView>(R.id.add_payment_card_view).binding
    }

    /**
     * Fields are set in the order number, expiry, CVC, the same order in which the form moves
     * focus in the first test.
     */
    private fun LayoutCardViewAddPaymentBinding.type(number: String, expiry: String, cvc: String) {
        paymentMethodCreateEtCardNumber.setText(number)
        paymentMethodCreateEtExpiryDate.setText(expiry)
        paymentMethodCreateEtCvc.setText(cvc)
    }

    /**
     * Returns null while the error view is not VISIBLE, so a waitFor on it keeps polling until a
     * message is actually shown.
     */
    private fun LayoutCardViewAddPaymentBinding.error(): String? =
        createPaymentMethodTextViewError.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun cardCreatedAtTheProviderIsSavedOnTheBackendAndTheFormCloses() {
        val form = openForm()
        // A full number picks the brand at once: the matching icon goes to alpha 1 and the others
        // stay at 0.25.
        form.paymentMethodCreateEtCardNumber.setText("4242 4242 4242 4242")
        assertEquals(1f, form.paymentMethodCreateImageViewVisa.alpha)
        assertEquals(0.25f, form.paymentMethodCreateImageViewMasterCard.alpha)
        // Completing the number moves focus to the expiry field, and completing the expiry moves
        // it on to the CVC.
        assertTrue(form.paymentMethodCreateEtExpiryDate.isFocused)
        form.paymentMethodCreateEtExpiryDate.setText("12/39")
        assertTrue(form.paymentMethodCreateEtCvc.isFocused)
        form.paymentMethodCreateEtCvc.setText("123")
        // Set just before the click, so only this creation is accepted.
        Stripe.accept = true
        form.createPaymentMethodButton.performClick()

        waitFor("back on the list") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
        // single() fails unless exactly one card was saved.
        val card = PaymentArea.customer(PaymentTestApp.USER).cards.single()
        assertEquals("visa" to "4242", card.brand to card.last4)
        // The only card saved also becomes the customer's default.
        assertEquals(card.id, PaymentArea.customer(PaymentTestApp.USER).defaultCard)
    }

    @Test
    fun badCardsAreRefused() {
        val form = openForm()
        // An expiry date in the past is refused before the provider is asked.
        form.type("5555555555554444", "01/20", "123")
        form.createPaymentMethodButton.performClick()
        // The text is matched exactly, so a message from the provider would not satisfy this wait.
        waitFor("local error") { form.error() == "The card details are not valid." }

        // The provider declines the card: its message is shown and nothing is saved.
        form.type("5555555555554444", "01/39", "123")
        form.createPaymentMethodButton.performClick()
        // Stripe.accept is still false here, so the provider answers with Stripe.DECLINED, and the
        // form shows that text.
        waitFor("declined") { form.error() == Stripe.DECLINED }
        assertTrue(PaymentArea.customer(PaymentTestApp.USER).cards.isEmpty())
    }

    @Test
    fun secretFromTheBackendStartsTheProviderAuthentication() {
        // Set before the form opens, so the backend's answer to the creation carries this secret.
        PaymentArea.secretOnCreate = "seti_1_secret"
        val form = openForm()
        form.type("378282246310005", "06/39", "1234")
        // A 15-digit number with a 4-digit CVC lights the Amex icon.
        assertEquals(1f, form.paymentMethodCreateImageViewAmex.alpha)
        Stripe.accept = true
        form.createPaymentMethodButton.performClick()
        waitFor("authenticated") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
    }
}
