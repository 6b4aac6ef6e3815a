/*
 * Holds the setup and lookups shared by the payment screen tests. start signs in USER against the
 * backend, clears the stored customer, makes the provider decline and adds the WELCOME coupon;
 * openPayment then opens the payment screen. The extension properties find the navigation host
 * inside MainActivity, and texts flattens a view tree into the strings the tests compare.
 */
package io.quabevan.zoov.view.payment_method

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.stripe.android.Stripe
import io.libraries.actions.Actions
import io.quabevan.zoov.R
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.startBackend
import io.quabevan.zoov.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import splitties.init.appCtx
import stubs.backend.PaymentArea

/** The app against the backend stand-in, signed in as [USER]. */
object PaymentTestApp {
    const val USER = "u1"

    fun start() {
        startBackend(USER)
        // Reset so that no customer from an earlier test is already there when a screen opens.
        SharingUserSession.customer = null
        Stripe.accept = false
        // The discount test expects this name, "Welcome 5 EUR", to appear in the list after
        // sending the code.
        PaymentArea.coupons["WELCOME"] = "Welcome 5 EUR"
    }

    /** MainActivity opened by the PAYMENT feature action, resumed. */
    fun openPayment(addPayment: Boolean = false): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Actions.openPaymentIntent(appCtx, addPayment)).setup()

    val MainActivity.navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    /**
     * last() is the newest child fragment, which the tests treat as the screen on top; it throws
     * when there is none.
     */
    val MainActivity.currentFragment: Fragment
        get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    /** Non-empty texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // An empty text is dropped. For example, a row with "Add a discount code" and an empty
        // subtitle yields just ["Add a discount code"].
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
