/*
 * Robolectric tests of the sign-up flow in LoginActivity against the BackendServer started for
 * each test. They cover the personal details form, the order of its validation errors and its date
 * input, and how the flow config decides which fields show and whether submitting registers or
 * moves on. They also cover the payment screen. Helpers launch the activity with phone and email
 * extras, bind the view of the current navigation fragment and read the toast that a submit
 * leaves. Global state that tests replace is put back afterwards, so test order does not matter.
 */
package io.quabevan.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.stripe.android.Stripe
import io.quabevan.login.databinding.FragmentAuthPaymentBinding
import io.quabevan.login.databinding.FragmentAuthPersonalDetailsBinding
import io.quabevan.login.model.LoginFlowConfig
import io.quabevan.login.model.LoginScreen
import io.quabevan.login.ui.LoginActivity
import io.quabevan.login.ui.LoginFlowConfigProvider
import io.quabevan.login.ui.code.AuthCodeFragment
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.firebase.PersonalDetailsConfig.UserField
import io.quabevan.zoov.network.model.user.Sex
import io.quabevan.zoov.waitFor
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.CoreArea
import stubs.backend.LoginArea
import stubs.backend.PaymentArea
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private lateinit var shippedConfig: LoginFlowConfig
    private lateinit var controller: ActivityController<LoginActivity>

    @Before
    fun setUp() {
        // Each test gets a freshly started backend as the base URL, and the shipped flow config is
        // saved before any test overwrites it.
        RetrofitClientFactory.baseUrl = BackendServer.start()
        shippedConfig = LoginFlowConfigProvider.loginConfig
    }

    @After
    fun tearDown() {
        LoginFlowConfigProvider.loginConfig = shippedConfig
        // Reset because a payment test switches card acceptance on.
        Stripe.accept = false
    }

    private fun launch(phone: String = "+33600000001", email: String = "a@b.c"): NavController {
        // setup runs create, start and resume, so the first screen of the flow is showing when
        // launch returns.
        controller = Robolectric.buildActivity(
            LoginActivity::class.java,
            Intent().putExtra("phoneNumber", phone).putExtra("email", email)
        ).setup()
        return navController()
    }

    private fun navController(): NavController =
        (controller.get().supportFragmentManager.findFragmentById(R.id.loginNavHostFragment) as NavHostFragment).navController

    /**
     * The primary navigation fragment of the nav host is the screen now on top, and its view is
     * what the bindings wrap.
     */
    private fun screen(): View =
        (controller.get().supportFragmentManager.findFragmentById(R.id.loginNavHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()

    private fun details() = FragmentAuthPersonalDetailsBinding.bind(screen())

    /** Continue, then the error toast shown (null when none). */
    private fun FragmentAuthPersonalDetailsBinding.submit(): String? {
        // Cleared first so a toast from an earlier submit is never returned.
        ShadowToast.reset()
        buttonContinue.performClick()
        // Idling the main looper runs the work the click posted, so validation and navigation are
        // done before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun FragmentAuthPersonalDetailsBinding.fill(first: String, last: String, birth: String) {
        editTextFirstName.setText(first)
        editTextLastName.setText(last)
        editTextBirthDate.setText(birth)
        // The box is ticked in every fill, so the privacy policy error never hides the one under
        // test.
        privacyPolicyCheckBox.isChecked = true
    }

    @Test
    fun shippedConfigShowsAllFieldsAndEachErrorInOrder() {
        launch()
        val b = details()
        assertTrue(listOf(b.radioGroupSex, b.cardViewFirstName, b.cardViewLastName, b.cardViewBirthDate).all { it.visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, b.content.visibility)
        assertEquals(View.GONE, b.layoutLoader.visibility)
        // The bar's max follows the number of screens in the flow, as the three-screen config
        // below gives 3; here the details screen is step 1 of 2.
        assertEquals(2, b.appbar.progressBar.max)
        assertEquals(1, b.appbar.progressBar.progress)

        // Errors come one at a time in field order, and each fix reveals the next: sex, first
        // name, last name, then birth date.
        assertEquals("Please select your sex", b.submit())
        b.radioMale.isChecked = true
        assertEquals("Please enter your first name", b.submit())
        b.editTextFirstName.setText("Ada")
        assertEquals("Please enter your last name", b.submit())
        b.editTextLastName.setText("Lovelace")
        assertEquals("Please enter a valid birth date", b.submit())
        // A well-formed date in next year is refused just like an empty or malformed one.
        b.editTextBirthDate.setText("01/01/${Calendar.getInstance().get(Calendar.YEAR) + 1}")
        assertEquals("Please enter a valid birth date", b.submit())
        b.editTextBirthDate.setText("31-12")
        assertEquals("Please enter a valid birth date", b.submit())
        b.editTextBirthDate.setText("10/12/1990")
        assertEquals("Please accept the privacy policy and the terms of use", b.submit())
        // No submit passed validation, so navigation never left the details screen.
        assertEquals(R.id.authPersonalDetailsFragment, navController().currentDestination?.id)
    }

    @Test
    fun birthDateGetsItsSlashesWhileTyping() {
        launch()
        val date = details().editTextBirthDate
        "12031990".forEach { date.append(it.toString()) }
        // Digits typed one by one gain slashes after the day and the month, so 8 digits become 10
        // characters.
        assertEquals("12/03/1990", date.text.toString())
        date.setText("12/03/")
        // Deleting the slash at index 5 leaves it gone, so the formatter does not put it back on
        // deletion.
        date.text.delete(5, 6)
        assertEquals("12/03", date.text.toString())
    }

    @Test
    fun hiddenFieldsAreSkippedAndTheNextScreenOfTheFlowGetsTheForm() {
        // Only first and last name are asked for, and the details screen is the first of three.
        LoginFlowConfigProvider.loginConfig = LoginFlowConfig(
            listOf(LoginScreen.PersonalDetails(listOf(UserField.FIRST_NAME, UserField.LAST_NAME)), LoginScreen.Address, LoginScreen.Payment)
        )
        val nav = launch(phone = "+33600000002")
        val b = details()
        assertEquals(View.GONE, b.radioGroupSex.visibility)
        assertEquals(View.GONE, b.cardViewBirthDate.visibility)
        assertEquals(View.VISIBLE, b.cardViewFirstName.visibility)
        assertEquals(3, b.appbar.progressBar.max)

        // The birth date is left empty, which passes because its field is hidden.
        b.fill("Ada", "Lovelace", "")
        assertNull(b.submit())
        assertEquals(R.id.authAddressFragment, nav.currentDestination?.id)
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals("+33600000002", args.getString("phoneNumber"))
        assertEquals("a@b.c", args.getString("email"))
        // Hidden fields travel as defaults: UNDEFINED for sex and null for the birth date.
        assertEquals(Sex.UNDEFINED, args.getSerializable("sex"))
        assertEquals("Ada", args.getString("firstName"))
        assertEquals("Lovelace", args.getString("lastName"))
        assertNull(args.getSerializable("birthDate"))
        // Because screens are still to come, the form is passed on and no registration request
        // reaches the backend.
        assertTrue(BackendServer.received.none { it.contains("register") })
    }

    @Test
    fun lastDetailsScreenRegistersThenOpensTheCodeScreenAndASecondRegistrationIsRefused() {
        val nav = launch(phone = "+33611111111", email = "ada@example.com")
        details().run {
            radioFemale.isChecked = true
            fill("Ada", "Lovelace", "10/12/1990")
            assertNull(submit())
        }
        // Registration goes over the network on another thread, so the test polls instead of
        // idling once.
        waitFor { nav.currentDestination?.id == R.id.authCodeFragment }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(AuthCodeFragment.CodeVerificationSource.REGISTRATION, args.getSerializable("codeVerificationSource"))
        assertEquals("+33611111111", args.getString("phoneNumber"))
        assertEquals("ada@example.com", args.getString("email"))
        assertEquals(Sex.FEMALE, args.getSerializable("sex"))
        assertEquals("Ada", args.getString("firstName"))
        assertEquals("Lovelace", args.getString("lastName"))
        assertEquals(SimpleDateFormat("dd/MM/yyyy").parse("10/12/1990"), args.getSerializable("birthDate"))
        // The code screen receives the verification id that the registration issued.
        assertTrue(args.getLong("verificationId") > 0)
        assertEquals("ada@example.com", LoginArea.users["+33611111111"]!!["email"])

        // The same phone with another email is refused, and the backend keeps a single user.
        val second = launch(phone = "+33611111111", email = "other@example.com")
        details().run {
            radioMale.isChecked = true
            fill("Bob", "Martin", "01/02/1980")
            submit()
        }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This phone number is already used", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.authPersonalDetailsFragment, second.currentDestination?.id)
        assertEquals(1, LoginArea.users.size)
        // The form comes back after the refusal, ready for another try.
        details().run {
            assertEquals(View.VISIBLE, content.visibility)
            assertEquals(1f, content.alpha)
            assertEquals(View.GONE, layoutLoader.visibility)
            assertTrue(buttonContinue.isEnabled)
        }
    }

    @Test
    fun leavingWhileTheRegistrationRunsDropsItsAnswer() {
        // The io scheduler is swapped for a TestScheduler, so the registration request waits until
        // triggerActions; errors that no subscriber takes land in the list.
        val io = TestScheduler()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            launch(phone = "+33633333333")
            details().run {
                radioMale.isChecked = true
                fill("Bob", "Martin", "01/02/1980")
                assertNull(submit())
            }
            // The activity is destroyed while the request is still queued.
            controller.pause().stop().destroy()
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
            // No error reached the global handler, so the late answer was dropped quietly instead
            // of being delivered to the destroyed screen.
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restores the real schedulers and error handler even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    private fun openPayment(): FragmentAuthPaymentBinding {
        // A session token is set before the activity starts, then navigate pushes the payment
        // screen on top of the details screen.
        Session.token = CoreArea.signIn("u-login")
        launch().navigate(R.id.authPaymentFragment)
        shadowOf(Looper.getMainLooper()).idle()
        return FragmentAuthPaymentBinding.bind(screen())
    }

    @Test
    fun paymentCardAcceptedByTheProviderEndsTheFlow() {
        val b = openPayment()
        assertEquals(2, b.appbar.progressBar.progress)
        screen().findViewById<EditText>(R.id.payment_method_create_et_card_number).setText("4242424242424242")
        // The expiry is December two years ahead, written as two digits, so the card is never
        // expired.
        screen().findViewById<EditText>(R.id.payment_method_create_et_expiry_date).setText("12/${(Calendar.getInstance().get(Calendar.YEAR) + 2) % 100}")
        screen().findViewById<EditText>(R.id.payment_method_create_et_cvc).setText("123")

        // While Stripe.accept is false the card is refused: an error shows and the activity stays
        // open.
        b.buttonContinue.performClick()
        waitFor { b.textViewError.visibility == View.VISIBLE }
        assertFalse(controller.get().isFinishing)

        Stripe.accept = true
        b.buttonContinue.performClick()
        waitFor { controller.get().isFinishing }
        // Only the accepted attempt added a card to the customer.
        assertEquals(1, PaymentArea.customer("u-login").cards.size)
    }

    @Test
    fun appBarArrowGoesBackOneScreen() {
        // The toolbar's navigation arrow is found as its ImageButton child.
        val toolbar = openPayment().appbar.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back pops the payment screen and returns to the details screen under it, without
        // finishing.
        assertEquals(R.id.authPersonalDetailsFragment, navController().currentDestination?.id)
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun paymentSkipEndsTheFlow() {
        openPayment().buttonSkip.performClick()
        // Skipping finishes at once, with no looper idle needed.
        assertTrue(controller.get().isFinishing)
    }
}
