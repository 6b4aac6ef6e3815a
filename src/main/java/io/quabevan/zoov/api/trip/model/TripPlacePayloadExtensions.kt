/*
 * Converts between the trip API's place payload and the app's Place, field by field in both
 * directions.
 */
package io.quabevan.zoov.api.trip.model

import io.quabevan.zoov.network.model.place.Place
import io.quabevan.zoov.network.model.place.PostalAddress
import io.quabevan.zoov.network.model.place.getLocation
import io.quabevan.zoov.network.model.place.toCoordinatesList

/**
 * Address fields copy straight across; the location Point becomes a coordinates list.
 */
fun TripPlacePayload.toPlace(): Place {
    // A PostalAddress is always built, even when all three fields are null, so a payload converted
    // here and back gives null address fields.
    val postalAddress = PostalAddress(
        addressFull = addressFull,
        addressPrimary = addressPrimary,
        addressSecondary = addressSecondary,
    )
    val coordinates = location.toCoordinatesList()
    // googlePlaceId passes unchanged both ways.
    return Place(googlePlaceId, postalAddress, coordinates)
}

/**
 * A null postalAddress leaves all three address fields null.
 */
fun Place.toTripPlace(): TripPlacePayload {
    return TripPlacePayload(
        addressFull = postalAddress?.addressFull,
        addressPrimary = postalAddress?.addressPrimary,
        addressSecondary = postalAddress?.addressSecondary,
        googlePlaceId = googlePlaceId,
        location = getLocation(),
    )
}
