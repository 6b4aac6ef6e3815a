/*
 * Tests the wallet top-up screen. setUp gives the user a default card, opens the payment list,
 * taps wallet_cta, then waits for walletFragment and for the account figures in the third bullet.
 * deposit types an amount and taps amountCTA. Tests check the toast, PaymentArea.deposits (user
 * paired with the amount in hundredths) and the current destination. Stripe.accept decides whether
 * the payment sheet succeeds, and tearDown resets it to false.
 */
package io.quabevan.zoov.view.payment_method.wallet

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.stripe.android.Stripe
import io.quabevan.zoov.R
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.PaymentArea

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {
    private lateinit var activity: MainActivity
    /**
     * Root view of the wallet fragment, taken once in setUp; text and deposit read from it.
     */
    private lateinit var wallet: View

    @Before
    fun setUp() {
        PaymentTestApp.start()
        PaymentArea.addCard(PaymentTestApp.USER, "pm_a", "visa", "4242", default = true)
        activity = PaymentTestApp.openPayment().get()
        activity.currentFragment.requireView().findViewById<View>(R.id.wallet_cta).performClick()
        waitFor("wallet") { activity.navController.currentDestination?.id == R.id.walletFragment }
        wallet = activity.currentFragment.requireView()
        // The provider account gives the bounds (5.00 to 200.00) and the minimums.
        waitFor("account") { text(R.id.wallet_bulletpoint_3).isNotEmpty() }
    }

    /** The provider stand-in is shared by every test class: back to declining. */
    @After
    fun tearDown() {
        Stripe.accept = false
    }

    /**
     * Reads the current text of a TextView under the wallet root.
     */
    private fun text(id: Int) = wallet.findViewById<TextView>(id).text.toString()

    /**
     * Types into the amount field and taps the button, without waiting for any answer.
     */
    private fun deposit(amount: String) {
        wallet.findViewById<EditText>(R.id.amount_edit_text).setText(amount)
        wallet.findViewById<View>(R.id.amountCTA).performClick()
    }

    @Test
    fun assumptionFillsTheAmountAndThePaidDepositReturnsToTheList() {
        assertEquals("• You need at least €1.00 to start a trip.", text(R.id.wallet_bulletpoint_3))
        val assumption = wallet.findViewById<View>(R.id.amount_assumption_2)
        assertEquals("€20", assumption.findViewById<TextView>(R.id.wallet_assumptions_value).text.toString())
        val now = SystemClock.uptimeMillis()
        // An ACTION_DOWN then an ACTION_UP at the same point inside the view reach its touch
        // handling as one complete tap.
        assumption.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assumption.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The field gets the bare number, without the euro sign shown on the assumption.
        assertEquals("20", wallet.findViewById<EditText>(R.id.amount_edit_text).text.toString())

        Stripe.accept = true
        wallet.findViewById<View>(R.id.amountCTA).performClick()
        waitFor("back on the list") { activity.navController.currentDestination?.id == R.id.listPaymentMethodFragment }
        // 20 euros is recorded as 2000, and only this one deposit exists.
        assertEquals(listOf(PaymentTestApp.USER to 2000), PaymentArea.deposits)
    }

    @Test
    fun amountsOutsideTheAccountBoundsAreRefused() {
        // These refusals are shown before any request, so the toast can be read right after the
        // click.
        deposit("")
        assertEquals("Please enter an amount.", ShadowToast.getTextOfLatestToast())
        // 4.99 is just under the 5.00 lower bound and 200.01 just over the 200.00 upper bound.
        deposit("4.99")
        assertEquals("The amount is below the minimum top-up.", ShadowToast.getTextOfLatestToast())
        deposit("200.01")
        assertEquals("The amount is above the maximum top-up.", ShadowToast.getTextOfLatestToast())
        // None of the refused amounts reached the backend.
        assertTrue(PaymentArea.deposits.isEmpty())
    }

    @Test
    fun declinedPaymentSheetKeepsTheWalletOpen() {
        // 5 equals the minimum and passes the local checks; Stripe.accept is false, so the sheet
        // fails.
        deposit("5")
        waitFor("sheet answer") { ShadowToast.getTextOfLatestToast() == "An error occurred, please try again" }
        // The deposit of 500 is recorded before the sheet declines, so one entry exists despite
        // the error.
        assertEquals(listOf(PaymentTestApp.USER to 500), PaymentArea.deposits)
        assertEquals(R.id.walletFragment, activity.navController.currentDestination?.id)
        // After the error the loader is GONE and the wallet remains the current destination.
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.loader).visibility)
    }
}
