// Start command of the app (not a test): starts the backend stand-in, points the app's base URL
// setting at it, signs a user in, launches an Activity under Robolectric and prints the texts
// shown on its screen.
//   mvn -B test -Dtest=AppStart -Dstart=io.quabevan.zoov.view.MainActivity \
//       [-Daction=io.quabevan.zoov.payment.open] [-Dextras=extra_add_payment=true,name=text] [-Duser=demo-user]
//       [-Dlocation=48.8566,2.3522] [-Dtrip='{"id":"t1","duration":3900,...}']
// Extra values "true"/"false" are booleans, whole numbers are ints, anything else is a string.
// -Dtrip opens an ended trip (TripEnded, as the backend's JSON) from the history Activity's list, as
// the list would. -Dlocation grants the location permission and puts the phone (GPS) at "latitude,longitude".
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.session.Session
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.CoreArea

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        RetrofitClientFactory.baseUrl = BackendServer.start()
        // Without -Duser, sign-in uses "demo-user". The returned token becomes the session token
        // before the Activity exists, so its first backend calls are made signed in.
        Session.token = CoreArea.signIn(System.getProperty("user") ?: "demo-user")

        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(System.getProperty("start") ?: "io.quabevan.zoov.view.MainActivity") as Class<Activity>
        val intent = Intent(ApplicationProvider.getApplicationContext(), activity)
        // A blank -Daction is ignored, and the Intent then targets the class alone.
        System.getProperty("action")?.takeIf { it.isNotBlank() }?.let { intent.action = it }
        // Splitting on commas means a value can never contain a comma. An item without "=" is
        // skipped, and only the first "=" splits, so "a=b=c" gives key a and value "b=c".
        System.getProperty("extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            when {
                // Example: extra_add_payment=true puts Boolean true and count=3 puts Int 3.
                // "True", "3.5" and "2147483648" all fall through to the String case.
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                else -> intent.putExtra(key, value)
            }
        }

        // Non-numbers are dropped before the size check, so "x,48.8,2.3" is still read as 48.8 and
        // 2.3, while a single number skips the block. This runs before the Activity is built, so
        // the permission and the GPS fix are already set when it starts.
        System.getProperty("location")?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { (lat, lng) ->
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
            val manager = app.getSystemService(android.location.LocationManager::class.java)
            shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
            shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER,
                android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        }
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // before any trip is opened.
        val controller = Robolectric.buildActivity(activity, intent).setup()
        System.getProperty("trip")?.takeIf { it.isNotBlank() }?.let {
            // The JSON is parsed with the network client's Gson, so field names follow that
            // client's settings; malformed JSON throws here.
            val trip = RetrofitClientFactory.gson.fromJson(it, io.quabevan.zoov.network.model.trip.TripEnded::class.java)
            // single() throws unless exactly one NavHostFragment is among the Activity's top-level
            // fragments, so -Dtrip needs an Activity built that way.
            val host = (controller.get() as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .filterIsInstance<androidx.navigation.fragment.NavHostFragment>().single()
            // bundleOf throws IllegalArgumentException if TripEnded is neither Parcelable nor
            // Serializable.
            host.navController.navigate(io.quabevan.zoov.history.R.id.action_tripHistoryItemFragment, androidx.core.os.bundleOf("trip" to trip))
        }
        // Lets the first backend answers arrive.
        repeat(20) {
            // idle() runs only the tasks already queued, and the sleep gives the server's threads
            // time to post more for the next round. This waits about 2 s in all (20 × 100 ms), and
            // answers later than that are not printed.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        println("== ${activity.simpleName} (backend ${BackendServer.url})")
        // Only the texts on screen after the wait are printed.
        printTexts(controller.get().window.decorView)
        // The Activity goes through the rest of its lifecycle before the test returns.
        controller.pause().stop().destroy()
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, or when it is not
        // attached, so a hidden subtree is skipped as a whole.
        if (!view.isShown) return
        // Buttons and EditTexts are TextViews, so their labels and input print too. Empty or
        // whitespace-only texts are skipped.
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // Children are visited depth first in index order, so the texts print in view-tree order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
