/*
 * Converts a leasing place into a Place, copying its id and three address lines and storing the
 * location as a longitude-then-latitude list.
 */
package io.quabevan.zoov.network.model.leasing

import io.quabevan.zoov.network.model.place.Place
import io.quabevan.zoov.network.model.place.PostalAddress

fun LeasingPlace.toPlace(): Place {
    return Place(
        placeId,
        PostalAddress(addressFull, addressPrimary, addressSecondary),
        listOf(location.longitude(), location.latitude())
    )
}
