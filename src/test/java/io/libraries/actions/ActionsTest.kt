/*
 * Robolectric tests of the Actions intent builders and of the context helpers that check features.
 * Every feature gets an intent with its action and this app's package, and resolving each intent
 * shows which activities this app actually serves. The second test registers an activity from
 * another package to flip the payment provider check. The last test drives a real activity through
 * the start-and-finish helper.
 */
package io.libraries.actions

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import io.quabevan.zoov.network.model.rentals.Rental
import io.quabevan.zoov.network.model.user.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Returns the class name of the activity that would open the intent, or null when none
     * matches; MATCH_DEFAULT_ONLY keeps only filters that carry the default category.
     */
    private fun activityOf(intent: Intent): String? =
        context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name

    @Test
    fun everyOpenIntentCarriesItsFeatureAndResolvesToTheActivityOfThisApp() {
        val user = User("u1")
        val intents = mapOf(
            Features.CHECKOUT to Actions.openCheckoutIntent(context, null, "Doe", "offer"),
            Features.DELIVERY_CHOICE to Actions.openDeliveryIntent(context, user),
            Features.HELP to Actions.openHelpIntent(context, "Jo", null),
            Features.HISTORY to Actions.openHistoryIntent(context),
            Features.HOME to Actions.openHomeIntent(context, Rental("r1"), user, null, null),
            Features.LOGIN to Actions.openLoginIntent(context),
            Features.MENU to Actions.openMenuIntent(context, null, user),
            Features.MY_SUBSCRIPTION to Actions.openMySubscriptionIntent(context, "r1"),
            Features.PAIRING to Actions.openPairingIntent(context),
            Features.PAYMENT to Actions.openPaymentIntent(context),
            Features.PICKUP to Actions.openPickupIntent(context, 3),
            Features.REFERRAL to Actions.openReferralIntent(context),
            Features.SPLASH to Actions.openSplashIntent(context),
            Features.STATE_OF_PLAY to Actions.openStateOfPlayIntent(context, "r1", null, null),
            Features.SUBSCRIPTIONS to Actions.openSubscriptionsIntent(context, "p"),
            Features.SWAPPING to Actions.openSwappingIntent(context, 2),
            Features.USER to Actions.openUserIntent(context),
        )
        // The map must cover every Features value, so a feature added without an intent here fails
        // the test.
        assertEquals(Features.values().toSet(), intents.keys)
        // Features missing from this map expect no resolving activity at all, because
        // served[feature] is then null.
        val served = mapOf(
            Features.HOME to "io.quabevan.zoov.view.MainActivity",
            Features.SPLASH to "io.quabevan.zoov.view.MainActivity",
            Features.PAYMENT to "io.quabevan.zoov.view.MainActivity",
            Features.HISTORY to "io.quabevan.zoov.history.ui.TripHistoryActivity",
            Features.LOGIN to "io.quabevan.login.ui.LoginActivity",
        )
        intents.forEach { (feature, intent) ->
            assertEquals(feature.intent, intent.action)
            assertEquals(context.packageName, intent.`package`)
            // The feature name is the failure message, so a mismatch tells which intent resolved
            // wrongly.
            assertEquals(feature.name, served[feature], activityOf(intent))
        }
        // Null values are put too, and the flags are always sent.
        val checkout = intents.getValue(Features.CHECKOUT)
        assertTrue(checkout.hasExtra(Actions.EXTRA_FIRSTNAME))
        assertNull(checkout.getStringExtra(Actions.EXTRA_FIRSTNAME))
        val pairing = intents.getValue(Features.PAIRING)
        // With -1 as the default, this passes whether the bike id was put as -1 or not put at all.
        assertEquals(-1, pairing.getIntExtra(Actions.EXTRA_BIKE_ID, -1))
        // The default is true, so reading false proves the flag was really put.
        assertFalse(pairing.getBooleanExtra(Actions.EXTRA_VERIFY_SCAN, true))
        assertEquals(3, intents.getValue(Features.PICKUP).getIntExtra(Actions.EXTRA_PICKUP, 0))
        assertEquals(2, intents.getValue(Features.SWAPPING).getIntExtra(Actions.EXTRA_BATTERY, 0))
    }

    @Test
    fun featureAndMonextAvailabilityFollowTheInstalledActivities() {
        assertTrue(context.isFeatureAvailable(Features.PAYMENT))
        // No activity here answers CHECKOUT, so that feature is unavailable, while PAYMENT
        // resolves to MainActivity as the map above expects.
        assertFalse(context.isFeatureAvailable(Features.CHECKOUT))
        assertFalse(context.isPaymentProviderMonext())

        // An activity of another package that answers the provider action is enough to make the
        // check true.
        val monext = ComponentName("io.other.app", "io.other.app.MonextActivity")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(monext)
            addIntentFilterForActivity(monext, IntentFilter("io.quabevan.zoov.payment.monext.open").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        assertTrue(context.isPaymentProviderMonext())
    }

    @Test
    fun startActivityAndFinishCurrentStartsTheIntentAndFinishes() {
        // setup drives a plain Activity through create, start and resume, so it can start another
        // activity and finish.
        val current = Robolectric.buildActivity(Activity::class.java).setup().get()
        val next = Actions.openSplashIntent(current)
        startActivityAndFinishCurrent(current, next)
        assertEquals(next, shadowOf(current).nextStartedActivity)
        assertTrue(current.isFinishing)
    }
}
