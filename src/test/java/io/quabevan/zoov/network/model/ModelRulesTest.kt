/*
 * Robolectric tests of the network models through the app's own Gson. They cover how money and
 * enum codes are read and written, and the extension rules on users, pricings and places. The
 * default locale is set to US before each test and restored after it, so currency symbols and
 * decimals print the same on every machine.
 */
package io.quabevan.zoov.network.model

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mapbox.geojson.Point
import io.quabevan.zoov.api.trip.model.TripPlacePayload
import io.quabevan.zoov.api.trip.model.toPlace
import io.quabevan.zoov.api.trip.model.toTripPlace
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.network.model.place.Place
import io.quabevan.zoov.network.model.place.PostalAddress
import io.quabevan.zoov.network.model.place.isValid
import io.quabevan.zoov.network.model.pricing.MoneyAmount
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.pricing.anyMidTermSubscription
import io.quabevan.zoov.network.model.pricing.isActive
import io.quabevan.zoov.network.model.pricing.isFree
import io.quabevan.zoov.network.model.pricing.isSharingSubscription
import io.quabevan.zoov.network.model.pricing.prettyPrint
import io.quabevan.zoov.network.model.pricing.requiredProofs
import io.quabevan.zoov.network.model.user.OptInType
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.network.model.user.User
import io.quabevan.zoov.network.model.user.canPay
import io.quabevan.zoov.network.model.user.geolocationOptIn
import io.quabevan.zoov.network.model.user.invoiceOptIn
import io.quabevan.zoov.network.model.user.isSubscribedToSharing
import io.quabevan.zoov.network.model.user.newsletterOptIn
import io.quabevan.zoov.payment.api.model.ActionPaymentStatus
import io.quabevan.zoov.payment.api.model.Challenge
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    /**
     * Taken from RetrofitClientFactory so that its registered adapters apply, as they do for real
     * responses.
     */
    private val gson = RetrofitClientFactory.gson
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() = Locale.setDefault(Locale.US)

    @After
    fun tearDown() = Locale.setDefault(locale)

    private fun pricing(json: String) = gson.fromJson(json, Pricing::class.java)

    @Test
    fun moneyAmountIsReadFromANumberOrAnObjectAndPrinted() {
        // A bare number is read as euros and turned into cents, so 12.5 gives 1250. 2.3 times 100
        // lands just under 230 in floating point, yet the reader still gives 230. An object keeps
        // its amount and currency as they are.
        assertEquals(MoneyAmount(1250, "EUR"), gson.fromJson("12.5", MoneyAmount::class.java))
        assertEquals(MoneyAmount(230, "EUR"), gson.fromJson("2.3", MoneyAmount::class.java))
        assertEquals(MoneyAmount(1999, "USD"), gson.fromJson("""{"amount":1999,"currency":"USD"}""", MoneyAmount::class.java))
        // A null price inside a plan tier stays null instead of failing.
        assertNull(pricing("""{"id":"p","plan":{"tiers":[{"price":null}]}}""").plan!!.tiers!![0].price)

        assertEquals("€19.99", MoneyAmount.prettyPrint(1999, "EUR"))
        assertEquals("$19.99", MoneyAmount.prettyPrint(1999f, "USD"))
        // 19.99 euros prints as €19, so the cents are dropped, not rounded up.
        assertEquals("€19", MoneyAmount.prettyNoFractionDigitsPrint(1999, context))
        assertEquals("$5.00", MoneyAmount(500, "USD").prettyPrint(context))
        // A null amount prints as zero euros.
        assertEquals("€0.00", (null as MoneyAmount?).prettyPrint(context))
    }

    @Test
    fun jsonAdaptersReadAndWriteTheNumbers() {
        val user = gson.fromJson(
            """{"id":"u1","opt_in":[{"type":6,"validated":true},{"type":7,"validated":true},{"type":3,"validated":false}]}""",
            User::class.java
        )
        // Type 6 has no OptInType, so it reads as null while its entry stays in the list; 7 reads
        // as geolocation sharing.
        assertNull(user.optIn!![0].type)
        assertEquals(OptInType.OPT_IN_TYPE_GEOLOCATION_SHARING, user.optIn!![1].type)
        assertEquals("8", gson.toJson(OptInType.OPT_IN_TYPE_GEOLOCATION_LEASING))

        assertEquals(ActionPaymentStatus.ACTION_REQUIRED, gson.fromJson("2", ActionPaymentStatus::class.java))
        // An unknown status code reads as null instead of failing.
        assertNull(gson.fromJson("9", ActionPaymentStatus::class.java))
        assertEquals("3", gson.toJson(ActionPaymentStatus.FAIL))
        assertEquals(Challenge.Status.WAITING_3DS_METHOD, gson.fromJson("""{"status":4}""", Challenge::class.java).status)
    }

    @Test
    fun userExtensionsFollowTheSharingVariant() {
        val user = gson.fromJson(
            """{"id":"u1","opt_in":[{"type":8,"validated":false},{"type":7,"validated":true},{"type":3,"validated":false}],
               "discount":[{"id":"d","type":7},{"id":"s","type":5}]}""",
            User::class.java
        )
        // Geolocation follows the validated sharing entry, type 7, not the unvalidated leasing
        // entry, type 8.
        assertEquals(true, user.geolocationOptIn)
        assertEquals(false, user.newsletterOptIn)
        // Null, not false, when no entry of that kind is in the list.
        assertNull(user.invoiceOptIn)
        assertTrue(user.isSubscribedToSharing)
        assertFalse(User("u2").isSubscribedToSharing)

        // A default payment method or a positive wallet allows paying; saved methods without a
        // default, with a zero wallet, do not.
        assertTrue(User.Customer(defaultPaymentMethod = "pm").canPay)
        assertTrue(User.Customer(wallet = 1).canPay)
        assertFalse(User.Customer(wallet = 0, paymentMethods = listOf(PaymentMethod("pm"))).canPay)
        assertFalse(User.Customer().canPay)
    }

    @Test
    fun pricingExtensions() {
        assertTrue(pricing("""{"id":"a","status":2}""").isActive)
        assertFalse(pricing("""{"id":"a","status":3}""").isActive)
        // No plan counts as free, and so do tiers that are all priced 0; a single tier at 1.5
        // makes the pricing paid.
        assertTrue(pricing("""{"id":"a"}""").isFree)
        assertTrue(pricing("""{"id":"a","plan":{"tiers":[{"price":0}]}}""").isFree)
        assertFalse(pricing("""{"id":"a","plan":{"tiers":[{"price":0},{"price":1.5}]}}""").isFree)
        assertTrue(pricing("""{"id":"a","type":6}""").isSharingSubscription)
        assertFalse(pricing("""{"id":"a","type":4}""").isSharingSubscription)
        // The documents text is split on commas, and empty items and the literal None are dropped.
        assertEquals(listOf("a", "b"), pricing("""{"id":"a","metadata":{"documents":"a,None,,b"}}""").requiredProofs)
        // The status is filled in per case; the mid-term flag alone is not enough, as status 3
        // shows, nor is status 1 without the flag.
        val midTerm = """{"id":"a","status":%d,"metadata":{"is_mid_term_subscription":true}}"""
        assertTrue(listOf(pricing(midTerm.format(1))).anyMidTermSubscription)
        assertFalse(listOf(pricing(midTerm.format(3)), pricing("""{"id":"b","status":1}""")).anyMidTermSubscription)
    }

    @Test
    fun placesConvertAndPostalAddressesAreValidWithOneLine() {
        // A blank full address makes the address invalid even beside a first line, while a lone
        // secondary line is enough.
        assertFalse(PostalAddress(addressFull = " ", addressLine1 = "x").isValid)
        assertTrue(PostalAddress(addressSecondary = "Floor 2").isValid)

        // Converting to a Place keeps the point as longitude then latitude and the second field as
        // the primary line, and converting back gives an equal payload.
        val payload = TripPlacePayload("1 Main St, Paris", "1 Main St", "Paris", "g1", Point.fromLngLat(2.35, 48.85))
        val place = payload.toPlace()
        assertEquals(listOf(2.35, 48.85), place.coordinates)
        assertEquals("1 Main St", place.postalAddress!!.addressPrimary)
        assertEquals(payload, place.toTripPlace())
        // A Place with no address converts with null address text and takes its location from the
        // coordinates, so the latitude is the second value, 2.0.
        val bare = Place(null, null, listOf(1.0, 2.0)).toTripPlace()
        assertNull(bare.addressFull)
        assertEquals(2.0, bare.location.latitude(), 0.0)
    }
}
