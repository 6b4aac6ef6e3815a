/*
 * Checks the payment method list. setUp gives the user two cards (pm_a as default) and two
 * discount entries in PaymentArea before the screen opens. Tests open the list through openList
 * and read each laid-out row as its texts joined by spaces. A row click opens the card options
 * sheet, found under the tag "modal_card_options" in the list's parent fragment manager. After
 * each action the tests compare the rows with the PaymentArea customer; errors are read from the
 * latest toast.
 */
package io.quabevan.zoov.view.payment_method.list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.quabevan.zoov.R
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.view.payment_method.PaymentTestApp
import io.quabevan.zoov.view.payment_method.PaymentTestApp.currentFragment
import io.quabevan.zoov.view.payment_method.PaymentTestApp.texts
import io.quabevan.zoov.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.backend.PaymentArea

@RunWith(RobolectricTestRunner::class)
class ListPaymentMethodFragmentTest {
    private val user = PaymentTestApp.USER
    /**
     * Kept so a test can recreate the activity; after recreate the activity and its fragments must
     * be fetched from it again.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        PaymentTestApp.start()
        // Only pm_a is marked default; pm_b is added without a default.
        PaymentArea.addCard(user, "pm_a", "visa", "4242", default = true)
        PaymentArea.addCard(user, "pm_b", "mastercard", "4444")
        // Entries are told apart by "type": the one with 7 is listed, the one with 2 is left out.
        PaymentArea.discounts[user] = mutableListOf(
            mapOf("id" to "d1", "name" to "Spring offer", "type" to 7),
            // Subscriptions are not discounts: not listed.
            mapOf("id" to "d2", "name" to "Monthly", "type" to 2)
        )
    }

    private fun rows(list: RecyclerView): List<String> {
        // Measuring and laying out again on every call makes the children reflect the adapter's
        // latest data before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Only laid-out children count, so the result has one string per row that fits in the 4000
        // px height.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    /** Opens the list by the PAYMENT action; returns its recycler view once the customer is shown. */
    private fun openList(): Pair<ListPaymentMethodFragment, RecyclerView> {
        controller = PaymentTestApp.openPayment()
        val activity = controller.get()
        // The cast fails at once if the PAYMENT action lands anywhere but the list.
        val fragment = activity.currentFragment as ListPaymentMethodFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.payment_method_list_recyclerView)
        waitFor("customer") { (list.adapter?.itemCount ?: 0) > 0 }
        return fragment to list
    }

    @Test
    fun paymentActionListsCardsWithDefaultMarkAndDiscounts() {
        // Rows are, in order: 0 the cards header, 1 pm_a, 2 pm_b, 3 the discounts header, 4 the
        // type-7 discount.
        val (fragment, list) = openList()
        assertEquals(
            listOf("Cards", "**** **** **** 4242 Default", "**** **** **** 4444", "Discounts", "Spring offer"),
            rows(list)
        )
        val wallet = fragment.requireView().findViewById<TextView>(R.id.wallet_value)
        assertEquals("€0.00", wallet.text.toString())
    }

    @Test
    fun cardOptionsSetDefaultThenDelete() {
        val (fragment, list) = openList()
        // Lays the list out, so getChildAt(2), the pm_b row, exists.
        rows(list)
        list.getChildAt(2).performClick()
        // Looked up again on every call, because each opening of the sheet adds a new fragment
        // under the same tag.
        fun sheet() = fragment.parentFragmentManager.findFragmentByTag("modal_card_options") as DialogFragment
        waitFor("options sheet") { fragment.parentFragmentManager.findFragmentByTag("modal_card_options") != null }
        val dialog = sheet().requireDialog()
        assertEquals("12/2030", dialog.findViewById<TextView>(R.id.modal_card_options_textView_card_date).text.toString())
        dialog.findViewById<View>(R.id.modal_card_options_button_set_default).performClick()
        // Polls rows until row 2, pm_b, shows the Default mark.
        waitFor("new default") { rows(list).getOrNull(2) == "**** **** **** 4444 Default" }
        assertEquals("pm_b", PaymentArea.customer(user).defaultCard)

        // pm_b is now the default, so its sheet opens with the set-default button disabled.
        list.getChildAt(2).performClick()
        waitFor("options sheet") { fragment.parentFragmentManager.findFragmentByTag("modal_card_options") != null }
        // The default card can't be made default again.
        assertFalse(sheet().requireDialog().findViewById<View>(R.id.modal_card_options_button_set_default).isEnabled)
        sheet().requireDialog().findViewById<View>(R.id.modal_card_options_imageButton_delete).performClick()
        // Four rows are left after pm_b is deleted: two headers, pm_a and the discount.
        waitFor("card deleted") { rows(list).size == 4 }
        assertEquals(listOf("Cards", "**** **** **** 4242", "Discounts", "Spring offer"), rows(list))
        // Deleting the default card leaves the customer with no default, and pm_a is not promoted.
        assertNull(PaymentArea.customer(user).defaultCard)

        // Recreated by the system (rotation), the sheet has lost its card and closes.
        list.getChildAt(1).performClick()
        waitFor("options sheet") { fragment.parentFragmentManager.findFragmentByTag("modal_card_options") != null }
        controller.recreate()
        // The recreated activity holds new fragments; the old fragment reference no longer
        // reflects the screen.
        val recreated = controller.get().currentFragment
        waitFor("sheet closed") { recreated.parentFragmentManager.findFragmentByTag("modal_card_options") == null }
    }

    @Test
    fun optionsOnACardTheBackendNoLongerHasShowTheirErrors() {
        val (fragment, list) = openList()
        // pm_b is removed on the backend only after the list has loaded, so row 2 still shows it
        // and its options hit an unknown card.
        PaymentArea.customer(user).cards.removeIf { it.id == "pm_b" }
        rows(list)
        // Opens the sheet on row 2 again each time, because an error closes the sheet.
        fun sheetButton(id: Int): View {
            list.getChildAt(2).performClick()
            waitFor("options sheet") { fragment.parentFragmentManager.findFragmentByTag("modal_card_options") != null }
            return (fragment.parentFragmentManager.findFragmentByTag("modal_card_options") as DialogFragment).requireDialog().findViewById(id)
        }
        // Set default errors reach the screen unmapped; delete errors carry the backend's code.
        sheetButton(R.id.modal_card_options_button_set_default).performClick()
        waitFor("set default error") { ShadowToast.getTextOfLatestToast() == "An error occurred, please try again" }
        waitFor("sheet closed") { fragment.parentFragmentManager.findFragmentByTag("modal_card_options") == null }
        // Each error ends the loading: the list shows again.
        val listShown = { fragment.requireView().findViewById<View>(R.id.payment_method_list_swipeRefreshLayout).visibility == View.VISIBLE }
        waitFor("list after set default error", listShown)
        sheetButton(R.id.modal_card_options_imageButton_delete).performClick()
        waitFor("delete error") { ShadowToast.getTextOfLatestToast() == "Not found" }
        waitFor("list after delete error", listShown)
        // Neither failed action changed the default, which stays pm_a.
        assertEquals("pm_a", PaymentArea.customer(user).defaultCard)
    }
}
