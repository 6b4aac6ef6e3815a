/*
 * Builds the intents that open each app feature and defines the extra keys and result codes those
 * screens share. Every opener starts from buildFeatureIntent, which takes the action from a
 * Features entry, logs it and pins the intent to the caller's own package. Each opener then chains
 * putExtra calls that store its arguments under the EXTRA_ keys. The launched screen must read
 * each value with the same key and a matching getter type.
 */
package io.libraries.actions

import android.content.Context
import android.content.Intent
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.pricing.Benefit
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.network.model.rentals.Rental
import io.quabevan.zoov.network.model.user.User
import io.libraries.actions.Features.*

object Actions {
    // Keys for Intent extras. A screen that reads with a key other than the one the opener wrote
    // gets the getter's default, such as null or false.
    const val EXTRA_AVAILABILITY = "extra_pickup"
    const val EXTRA_PICKUP = "extra_pickup"
    const val EXTRA_BATTERY = "extra_battery"
    const val EXTRA_BIKE_ALREADY_PAIRED = "extra_bike_already_paired"
    const val EXTRA_BIKE_ALREADY_CHOSEN = "extra_bike_already_chosen"
    const val EXTRA_RENTAL = "extra_rental"
    const val EXTRA_RENTAL_ID = "extra_rental_id"
    const val EXTRA_SECRET = "extra_secret"
    const val EXTRA_USER = "extra_user"
    const val EXTRA_TRIP = "extra_trip"
    const val EXTRA_PRODUCT_RETRIEVAL = "extra_product_retrieval"
    const val EXTRA_FIRSTNAME = "extra_firstname"
    const val EXTRA_LASTNAME = "extra_lastname"
    const val EXTRA_EMAIL = "extra_email"
    const val EXTRA_BENEFIT = "extra_benefit"
    const val EXTRA_PRICING_ID = "extra_pricing_id"
    const val EXTRA_BENEFIT_ID = "extra_benefit_id"
    const val EXTRA_OFFER_ID = "extra_offer_id"
    const val EXTRA_BIKE_ID = "extra_bike_id"
    const val EXTRA_BIKE_NAME = "extra_bike_name"
    const val EXTRA_VERIFY_SCAN = "extra_verify_scan"
    const val EXTRA_IS_MAINTENANCE = "extra_is_maintenance"
    const val EXTRA_RESTITUTION = "extra_restitution"
    const val EXTRA_RESTITUTION_COMPLETE = "extra_restitution_complete"
    const val EXTRA_ALREADY_IN_TRIP = "extra_already_in_trip"
    const val EXTRA_TRIP_ID = "extra_trip_id"
    const val EXTRA_ADD_PAYMENT = "extra_add_payment"
    const val EXTRA_DISPLAY_PRICES = "extra_display_prices"
    const val EXTRA_STATE_OF_PLAY_END = "extra_state_of_play_end"

    // Result codes that differ from each other and from Activity.RESULT_OK (-1) and
    // RESULT_CANCELED (0), so code that compares a resultCode can tell them apart.
    const val RESULT_DELETE = 45678
    const val RESULT_LOGIN = 45679
    const val RESULT_CHOOSE_SUBSCRIPTION = 45680

    const val RESULT_CODE_PAYMENT_SUCCESS = 6789

    const val RESULT_STATE_OF_PLAY_END_SUCCESS = 6790
    const val RESULT_UNSUBSCRIBED = 6791
    const val RESULT_FORCE_END = 6792

    // Builds an implicit intent for the feature's action and limits it to this app with
    // setPackage. Only activities in the same package can resolve it, even if another installed
    // app declares that action.
    fun buildFeatureIntent(context: Context, features: Features): Intent {
        val intentAction = features.intent
        ZoovLog.APP_NAV.i("Launching module $intentAction")
        return Intent(intentAction).setPackage(context.packageName)
    }

    // Every argument is stored even when null, so the checkout screen finds the key present with a
    // null value. bikeId and benefit default to null.
    fun openCheckoutIntent(
        context: Context,
        firstName: String?,
        lastName: String?,
        offerId: String?,
        bikeId: String? = null,
        benefit: Benefit? = null,
    ): Intent =
        buildFeatureIntent(context, CHECKOUT)
            .putExtra(EXTRA_FIRSTNAME, firstName)
            .putExtra(EXTRA_LASTNAME, lastName)
            .putExtra(EXTRA_OFFER_ID, offerId)
            .putExtra(EXTRA_BENEFIT, benefit)
            .putExtra(EXTRA_BIKE_ID, bikeId)

    // restitutionCompleted is always written, so the delivery screen reads false when the caller
    // leaves it out.
    fun openDeliveryIntent(
        context: Context,
        user: User,
        benefit: Benefit? = null,
        restitutionCompleted: Boolean = false,
    ): Intent =
        buildFeatureIntent(context, DELIVERY_CHOICE)
            .putExtra(EXTRA_USER, user)
            .putExtra(EXTRA_BENEFIT, benefit)
            .putExtra(EXTRA_RESTITUTION_COMPLETE, restitutionCompleted)

    fun openHelpIntent(
        context: Context,
        firstName: String?,
        email: String?,
        trip: Trip? = null,
    ): Intent =
        buildFeatureIntent(context, HELP)
            .putExtra(EXTRA_FIRSTNAME, firstName)
            .putExtra(EXTRA_EMAIL, email)
            .putExtra(EXTRA_TRIP, trip)

    fun openHistoryIntent(context: Context, displayPrices: Boolean = false): Intent =
        buildFeatureIntent(context, HISTORY)
            .putExtra(EXTRA_DISPLAY_PRICES, displayPrices)

    // Unlike most openers, this one takes every argument with no default. trip and benefit may be
    // null, but rental and user may not.
    fun openHomeIntent(context: Context, rental: Rental, user: User, trip: Trip?, benefit: Benefit?): Intent =
        buildFeatureIntent(context, HOME)
            .putExtra(EXTRA_RENTAL, rental)
            .putExtra(EXTRA_USER, user)
            .putExtra(EXTRA_TRIP, trip)
            .putExtra(EXTRA_BENEFIT, benefit)

    fun openLoginIntent(context: Context): Intent = buildFeatureIntent(context, LOGIN)

    // secret defaults to null and is still stored under EXTRA_SECRET.
    fun openMenuIntent(context: Context, rentalId: String?, user: User, secret: String? = null): Intent =
        buildFeatureIntent(context, MENU)
            .putExtra(EXTRA_RENTAL_ID, rentalId)
            .putExtra(EXTRA_USER, user)
            .putExtra(EXTRA_SECRET, secret)

    fun openMySubscriptionIntent(context: Context, rentalId: String, secret: String? = null): Intent =
        buildFeatureIntent(context, MY_SUBSCRIPTION)
            .putExtra(EXTRA_RENTAL_ID, rentalId)
            .putExtra(EXTRA_SECRET, secret)

    // bikeId is Int?, so Kotlin boxes it and uses the Serializable overload of putExtra.
    // getIntExtra still returns the number, or the reader's default when bikeId was null. All four
    // Boolean flags default to false and are always written.
    fun openPairingIntent(context: Context, rentalId: String? = null, bikeId: Int? = null, bikeAlreadyChosen: Boolean = false, verifyScan: Boolean = false, bikeAlreadyPaired: Boolean = false, benefitId: String? = null, offerId: String? = null): Intent =
        buildFeatureIntent(context, PAIRING)
            .putExtra(EXTRA_RENTAL_ID, rentalId)
            .putExtra(EXTRA_VERIFY_SCAN, verifyScan)
            .putExtra(EXTRA_BIKE_ID, bikeId)
            .putExtra(EXTRA_BIKE_ALREADY_CHOSEN, bikeAlreadyChosen)
            .putExtra(EXTRA_BIKE_ALREADY_PAIRED, bikeAlreadyPaired)
            .putExtra(EXTRA_BENEFIT_ID, benefitId)
            .putExtra(EXTRA_OFFER_ID, offerId)

    fun openPaymentIntent(context: Context, addPayment: Boolean = false): Intent =
        buildFeatureIntent(context, PAYMENT)
            .putExtra(EXTRA_ADD_PAYMENT, addPayment)

    // pickup is a non-null Int and goes through the primitive int overload, while bikeId is boxed
    // as in openPairingIntent.
    fun openPickupIntent(context: Context, pickup: Int, tripId: String? = null, restitution: Boolean = false, alreadyInTrip: Boolean = false, isMaintenance: Boolean = false, bikeId: Int? = null, offerId: String? = null): Intent =
        buildFeatureIntent(context, PICKUP)
            .putExtra(EXTRA_RESTITUTION, restitution)
            .putExtra(EXTRA_ALREADY_IN_TRIP, alreadyInTrip)
            .putExtra(EXTRA_PICKUP, pickup)
            .putExtra(EXTRA_TRIP_ID, tripId)
            .putExtra(EXTRA_IS_MAINTENANCE, isMaintenance)
            .putExtra(EXTRA_BIKE_ID, bikeId)
            .putExtra(EXTRA_OFFER_ID, offerId)

    fun openReferralIntent(context: Context): Intent = buildFeatureIntent(context, REFERRAL)

    fun openSplashIntent(context: Context): Intent = buildFeatureIntent(context, SPLASH)

    // rentalId is required here, while firstName and email may be null.
    fun openStateOfPlayIntent(context: Context, rentalId: String, firstName: String?, email: String?, isStateOfPlayEnd: Boolean = false): Intent =
        buildFeatureIntent(context, STATE_OF_PLAY)
            .putExtra(EXTRA_FIRSTNAME, firstName)
            .putExtra(EXTRA_EMAIL, email)
            .putExtra(EXTRA_RENTAL_ID, rentalId)
            .putExtra(EXTRA_STATE_OF_PLAY_END, isStateOfPlayEnd)

    fun openSubscriptionsIntent(context: Context, productRetrieval: String): Intent =
        buildFeatureIntent(context, SUBSCRIPTIONS)
            .putExtra(EXTRA_PRODUCT_RETRIEVAL, productRetrieval)

    fun openSwappingIntent(context: Context, battery: Int): Intent =
        buildFeatureIntent(context, SWAPPING)
            .putExtra(EXTRA_BATTERY, battery)

    fun openUserIntent(context: Context): Intent = buildFeatureIntent(context, USER)
}
