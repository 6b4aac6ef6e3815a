/*
 * Turns a coordinate into readable address text using Android's platform geocoder, asking it for
 * at most one result. getAddress returns the first address line, or null when the lookup throws or
 * finds nothing; the Point overload only forwards latitude and longitude. getPlace always returns
 * a Place. A result with street, postal code, locality and country name, and a street other than
 * "Unnamed Road", becomes a formatted postal address. Anything else falls back to a localized
 * unknown-address label plus the raw coordinates.
 */
package io.quabevan.zoov.places.utils

import android.content.Context
import android.location.Address
import com.mapbox.geojson.Point
import io.quabevan.zoov.network.model.place.Place
import io.quabevan.zoov.network.model.place.PostalAddress
import io.quabevan.zoov.network.model.place.toCoordinatesList
import io.quabevan.zoov.places.R
import java.util.Locale

object Geocoder {
    /**
     * Any Throwable from creating or querying the geocoder is printed and leaves addresses null,
     * so the method returns null instead of throwing; an empty result list also gives null.
     */
    fun getAddress(context: Context, latitude: Double, longitude: Double): String? {
        var addresses: List<Address>? = null
        try {
            var gcd = android.location.Geocoder(context)
            addresses = gcd.getFromLocation(latitude, longitude, 1)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return addresses?.let { if (it.isNotEmpty()) it[0].getAddressLine(0) else null }
    }

    fun getAddress(context: Context, point: Point) : String? = getAddress(context, point.latitude(), point.longitude())


    fun getPlace(context: Context, point: Point) : Place {

        // Chain: lookup, then first result or null, then drop addresses missing any of the four
        // required fields, then drop the "Unnamed Road" placeholder; a null here selects the
        // coordinates fallback below.
        var address = try {
            val addresses = android.location.Geocoder(context).getFromLocation(point.latitude(), point.longitude(), 1)
            if(addresses.isNullOrEmpty()) {
                null
            } else {
                addresses[0]
            }
        } catch(t: Throwable) {
            t.printStackTrace()
            null
        }?.takeIf {
            it.thoroughfare != null
            && it.postalCode != null
            && it.locality != null
            && it.countryName != null
        }?.takeIf { !(it.thoroughfare?.contentEquals("Unnamed Road") ?: false) }


        if (address != null) {
            // Example: postal code 75001, locality Paris, country France gives "75001 Paris,
            // France", used both as pin and as the tail of the full address.
            val cityNameStatePin = "${address.postalCode} ${address.locality}, ${address.countryName}"

            val components =
                if(address.featureName == null || address.featureName.contentEquals(address.thoroughfare)) {
                    Pair("${address.thoroughfare}, $cityNameStatePin", address.thoroughfare)
                } else {
                    Pair("${address.featureName} ${address.thoroughfare}, $cityNameStatePin", "${address.featureName} ${address.thoroughfare}")
                }

            return Place (
                null,
                postalAddress = PostalAddress (
                    addressFull = components.first,
                    addressLine1 = components.second,
                    pin = cityNameStatePin
                ),
                coordinates = point.toCoordinatesList()
            )
        } else {
            val unknownAddressText = run {
                "${context.getString(R.string.geocoder_unknown_address).replaceFirstChar { it.titlecase(Locale.getDefault()) }}"
            }



            // String.format uses the default locale, so some locales print a comma as decimal
            // separator; 48.8566, 2.3522 gives "48.856600 2.352200".
            val coordinates = "%.6f %.6f".format(point.latitude(), point.longitude())

            return Place (
                null,
                postalAddress = PostalAddress (
                    addressFull = coordinates,
                    addressLine1 = unknownAddressText,
                    pin = coordinates
                ),
                coordinates = point.toCoordinatesList()
            )
        }
    }
}
