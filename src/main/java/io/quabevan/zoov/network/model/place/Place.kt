/*
 * Stores coordinates as a plain list and converts them to and from a Mapbox Point.
 */
package io.quabevan.zoov.network.model.place

import com.google.gson.annotations.SerializedName
import com.mapbox.geojson.Point
import java.io.Serializable

/** A place: its postal address and its coordinates as [longitude, latitude]. */
data class Place(
    @SerializedName("place_id") val googlePlaceId: String?,
    @SerializedName("postal_address") val postalAddress: PostalAddress?,
    @SerializedName("coordinates") val coordinates: List<Double>,
) : Serializable

/**
 * Index 0 is longitude and index 1 is latitude; a list shorter than two throws.
 */
fun Place.getLocation(): Point = Point.fromLngLat(coordinates[0], coordinates[1])

/**
 * Inverse of getLocation: a point at longitude 2.0, latitude 3.0 gives [2.0, 3.0].
 */
fun Point.toCoordinatesList(): List<Double> = listOf(longitude(), latitude())
