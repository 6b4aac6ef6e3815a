/*
 * Fetches place autocomplete predictions from a Google Places client and blocks the calling thread
 * for up to 60 seconds while waiting, so it belongs on a background thread. The first
 * getAutocomplete builds a request from an optional bias point, country and address-only flag,
 * waits on the task, then maps the response or returns null on failure. The Context overload picks
 * the bias centre and country from the device location and app resources, then delegates. Every
 * request from one instance shares a single session token.
 */
package io.quabevan.zoov.places.utils

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.places.R
import io.quabevan.zoov.places.model.AutocompletePrediction
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PlaceAutocompleteProvider(private val placesClient: PlacesClient) {
    /**
     * Created once per instance, so all queries made through this provider belong to the same
     * autocomplete session; a fresh session needs a new provider.
     */
    private val sessionToken: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()

    fun getAutocomplete(
        country: String?,
        constraint: CharSequence,
        center: LatLng? = null,
        optimizeForAddress: Boolean = false
    ): List<AutocompletePrediction>? {
        // Bias box centred on that point, spanning ±0.09° latitude and ±0.137° longitude, i.e. 0.18° by
        // 0.274° (about 20 km north to south). With no point, no bias is set.
        val bounds =
            if (center == null) {
                null
            } else {
                RectangularBounds.newInstance(
                    LatLng(center.latitude - 0.09, center.longitude - 0.137),  // SW lat, lng
                    LatLng(center.latitude + 0.09, center.longitude + 0.137)   // NE lat, lng
                )
            }

        ZoovLog.LOCATION.i("Search optimized for location: $center - $bounds")

        // The two requests differ only in the ADDRESS type filter; bounds and country go in
        // exactly as given, null included.
        val autocompletePredictionsRequest =
            if(optimizeForAddress) {
                FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(bounds)
                    .setCountry(country)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setSessionToken(sessionToken)
                    .setQuery(constraint.toString())
                    .build()
            } else {
                FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(bounds)
                    .setCountry(country)
                    .setSessionToken(sessionToken)
                    .setQuery(constraint.toString())
                    .build()
            }

        // The request starts asynchronously here; its outcome is only inspected after the bounded
        // wait below.
        val autocompletePredictionsTask = placesClient.findAutocompletePredictions(autocompletePredictionsRequest)

        try {
            // Exceptions from waiting are only printed; success or failure is decided by reading
            // the task result afterwards, so a failed wait still ends in the null return.
            Tasks.await(autocompletePredictionsTask, 60, TimeUnit.SECONDS)

        } catch (e: ExecutionException) {
            e.printStackTrace()

        } catch (e: InterruptedException) {
            e.printStackTrace()

        } catch (e: TimeoutException) {
            e.printStackTrace()
        }

        // Reading the result of a failed task throws RuntimeExecutionException, and of an
        // unfinished one (timed out or interrupted) IllegalStateException; both are logged and
        // returned as null.
        return try {
            val autocompletePredictionsResponse = autocompletePredictionsTask.result
            // Each library prediction is wrapped in the app's AutocompletePrediction; a response
            // with no predictions gives an empty list, not null.
            autocompletePredictionsResponse!!.autocompletePredictions.map { AutocompletePrediction(it) }

        } catch (ex: RuntimeExecutionException) {
            ZoovLog.TRIP.e(ex, "Error getting autocomplete prediction API call")
            null
        } catch (ex: IllegalStateException) {
            ZoovLog.TRIP.e(ex, "Error getting autocomplete prediction API call")
            null
        }
    }


    fun getAutocomplete(context: Context, constraint: CharSequence, location: Location? = null, optimizeForAddress: Boolean = false, restrictToHometown: Boolean = true): List<AutocompletePrediction>? {
        val center =
            location?.let {
                locationToLatLng(location)
            } ?: LatLng(
                context.resources.getString(R.string.AREA_LATITUDE).toDouble(),
                context.resources.getString(R.string.AREA_LONGITUDE).toDouble()
            )

        return getAutocomplete(
            country = if(restrictToHometown) context.getString(R.string.country) else null,
            constraint = constraint,
            center = center,
            optimizeForAddress = optimizeForAddress
        )
    }
}
