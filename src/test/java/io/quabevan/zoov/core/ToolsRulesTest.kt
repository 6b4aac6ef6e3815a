/*
 * Robolectric tests of small shared tools. They cover parsing backend responses into a body or an
 * error code, building a place from the platform geocoder, snap-position notifications from a
 * RecyclerView, and the log tree's formatting rules. Each test that changes global state, such as
 * the default locale or a planted Timber tree, restores it in a finally block.
 */
package io.quabevan.zoov.core

import android.content.Context
import android.location.Address
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.mapbox.geojson.Point
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.utils.api.FifteenApiResult
import io.quabevan.zoov.core.utils.api.parseFifteenApiResponse
import io.quabevan.zoov.core.utils.log.BaseTree
import io.quabevan.zoov.pickup.ui.snap.SnapOnScrollListener
import io.quabevan.zoov.places.utils.Geocoder
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import retrofit2.Response
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ToolsRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Wraps the body in a 400 response, so the parser reads it as an error payload.
     */
    private fun failure(body: String): FifteenApiResult<String> =
        parseFifteenApiResponse(Response.error<String>(400, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun fifteenApiResponseGivesTheBodyOrTheFirstRealErrorCode() {
        assertEquals(FifteenApiResult.Success("ok"), parseFifteenApiResponse(Response.success("ok")))
        // Code 1002 maps to its known error; code 0 and a body that is not JSON both give a
        // failure with no code.
        assertEquals(FifteenApiResult.Failure(ErrorCode.ZoovErrorCode.DISCOUNT_CODE_INVALID), failure("""{"code":1002,"message":"bad"}"""))
        assertEquals(FifteenApiResult.Failure(null), failure("""{"code":0}"""))
        assertEquals(FifteenApiResult.Failure(null), failure("not json {"))
    }

    /** The platform geocoder answering the addresses a test sets. */
    @Implements(android.location.Geocoder::class)
    class FixedGeocoder {
        /**
         * Robolectric calls this instead of the platform Geocoder method, and it answers with
         * whatever the companion list holds, so a test sets that list before each lookup.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses

        companion object {
            var addresses: List<Address> = emptyList()
        }
    }

    @Test
    @Config(shadows = [FixedGeocoder::class])
    fun geocoderBuildsThePlaceOrFallsBackToTheCoordinates() {
        val locale = Locale.getDefault()
        // The US locale fixes the decimal point in the coordinate fallback text.
        Locale.setDefault(Locale.US)
        try {
            val point = Point.fromLngLat(2.3522, 48.8566)
            fun address(street: String) = Address(Locale.US).apply {
                featureName = "12"; thoroughfare = street; postalCode = "75001"; locality = "Paris"; countryName = "France"
            }
            FixedGeocoder.addresses = listOf(address("Main St"))
            val place = Geocoder.getPlace(context, point)
            assertEquals("12 Main St, 75001 Paris, France", place.postalAddress!!.addressFull)
            assertEquals("12 Main St", place.postalAddress!!.addressLine1)
            assertEquals(listOf(2.3522, 48.8566), place.coordinates)

            // A street reported as Unnamed Road makes the place unknown. The first line becomes a
            // label, and the full text is latitude then longitude with six decimals, so 48.8566
            // gives 48.856600.
            FixedGeocoder.addresses = listOf(address("Unnamed Road"))
            val unknown = Geocoder.getPlace(context, point).postalAddress!!
            assertEquals("Unknown address", unknown.addressLine1)
            assertEquals("48.856600 2.352200", unknown.addressFull)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun snapListenerNotifiesOnChangeOnlyAndPerBehavior() {
        // A 100 by 300 list of 100 px tall items, measured and laid out by hand, so that three
        // items sit on screen without an activity.
        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(FrameLayout(context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 10
            }
            measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            layout(0, 0, 100, 300)
        }
        val seen = mutableListOf<Int>()
        val listener = SnapOnScrollListener(LinearSnapHelper(), onSnapPositionChangeListener = { seen += it })
        // LinearSnapHelper picks the child nearest the centre at 150 px, which is item 1 spanning
        // 100 to 200; the repeated call sees the same position and reports nothing.
        listener.onScrolled(recycler, 0, 0)
        listener.onScrolled(recycler, 0, 0)
        assertEquals(listOf(1), seen)

        recycler.scrollBy(0, 100)
        // After the 100 px scroll, item 2 is centred. In this behavior, scrolling and settling
        // report nothing, and only the idle state notifies.
        listener.behavior = SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE
        listener.onScrolled(recycler, 0, 100)
        listener.onScrollStateChanged(recycler, RecyclerView.SCROLL_STATE_SETTLING)
        assertEquals(listOf(1), seen)
        listener.onScrollStateChanged(recycler, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun baseTreePrefixesTagsJoinsLinesAndDropsDebug() {
        val logged = mutableListOf<String>()
        // The tree records whatever reaches logFormatted after BaseTree has formatted or filtered
        // it.
        val tree = object : BaseTree() {
            override fun logFormatted(priority: Int, tag: String, message: String, t: Throwable?) {
                logged += "$priority $tag $message"
            }
        }
        // Planting adds the tree to Timber's global forest, so it is uprooted in finally to keep
        // other tests unaffected.
        Timber.plant(tree)
        try {
            Timber.tag("[UI]").i("a\nb")
            Timber.d("debug")
            Timber.v("verbose")
            Timber.w("plain")
        } finally {
            Timber.uproot(tree)
        }
        // The tag gets the fixed prefix in front, the newline becomes a space, and debug and
        // verbose messages never arrive.
        assertEquals(listOf("${Log.INFO} [Ridely][UI] a b", "${Log.WARN} [Ridely] plain"), logged)
    }
}
