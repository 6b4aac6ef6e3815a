/*
 * Saved places are read as FavoritePlacePayload and mapped to FavoritePlace for use in the app.
 */
package io.quabevan.zoov.network.model.place

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.api.trip.model.TripPlacePayload
import io.quabevan.zoov.api.trip.model.toPlace
import java.io.Serializable

/** A user's saved place as the backend sends it. */
data class FavoritePlacePayload(
    @SerializedName("name") val name: String?,
    @SerializedName("place") val place: TripPlacePayload,
) : Serializable

data class FavoritePlace(val name: String?, val place: Place) : Serializable

/**
 * Keeps name as is, null included, and converts only the place, through toPlace.
 */
fun FavoritePlacePayload.toFavoritePlace(): FavoritePlace = FavoritePlace(name, place.toPlace())
