/*
 * Opens the discount-code form from the payment list and checks what happens when a code is sent.
 * openForm opens the payment screen, waits for items, lays the RecyclerView out by hand and clicks
 * the row whose only visible text is "Add a discount code". A known code is stored in PaymentArea
 * and the form returns to the list. An empty code is refused before any request, and an unknown
 * code after the backend answers.
 */
package io.quabevan.zoov.view.payment_method.add_discount

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import io.quabevan.zoov.R
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.view.payment_method.PaymentTestApp
import io.quabevan.zoov.view.payment_method.PaymentTestApp.currentFragment
import io.quabevan.zoov.view.payment_method.PaymentTestApp.navController
import io.quabevan.zoov.view.payment_method.PaymentTestApp.texts
import io.quabevan.zoov.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.PaymentArea

@RunWith(RobolectricTestRunner::class)
class AddDiscountFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        PaymentTestApp.start()
    }

    /**
     * A RecyclerView creates row views only during layout, so it is measured and laid out at a
     * fixed 1080 by 4000. This makes rows reachable through childCount and getChildAt.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Looked up again on each call, so it is the list of whatever fragment is on top at that time.
     */
    private fun list() = activity.currentFragment.requireView().findViewById<RecyclerView>(R.id.payment_method_list_recyclerView)

    /** The list's "add a discount code" row opens the form. */
    private fun openForm(): View {
        activity = PaymentTestApp.openPayment().get()
        // A non-zero itemCount means the adapter has data; rows exist only once laidOut has run.
        waitFor("list") { (list().adapter?.itemCount ?: 0) > 0 }
        val rows = list().laidOut()
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { texts(it) == listOf("Add a discount code") }.performClick()
        waitFor("form") { activity.navController.currentDestination?.id == R.id.addDiscountFragment }
        return activity.currentFragment.requireView()
    }

    @Test
    fun codeSentThenTheFormClosesAndTheListShowsTheDiscount() {
        val form = openForm()
        // Sent in lower case, and still accepted as the WELCOME coupon.
        form.findViewById<EditText>(R.id.editText).setText("welcome")
        form.findViewById<View>(R.id.create_payment_method_button).performClick()
        waitFor("back on the list") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
        // The list is laid out again on each poll, because its content changes after the return
        // from the form.
        waitFor("discount listed") { (0 until list().laidOut().childCount).any { texts(list().getChildAt(it)) == listOf("Welcome 5 EUR") } }
        assertEquals("Welcome 5 EUR", PaymentArea.discounts[PaymentTestApp.USER]?.single()?.get("name"))
    }

    @Test
    fun emptyAndUnknownCodesAreRefused() {
        val form = openForm()
        // With the field empty the click shows the toast at once, and no POST reaches the backend.
        form.findViewById<View>(R.id.create_payment_method_button).performClick()
        assertEquals("Please enter a discount code.", ShadowToast.getTextOfLatestToast())
        assertTrue(BackendServer.received.none { it.startsWith("POST /payments/discounts") })

        form.findViewById<EditText>(R.id.editText).setText("NOPE")
        form.findViewById<View>(R.id.create_payment_method_button).performClick()
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "This code is not valid" }
        assertEquals(R.id.addDiscountFragment, activity.navController.currentDestination?.id)
        // After the refused code the form stays open and its loader is hidden again.
        assertEquals(View.GONE, form.findViewById<View>(R.id.layout_loader).visibility)
    }
}
