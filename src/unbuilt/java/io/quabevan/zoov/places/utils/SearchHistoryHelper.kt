/*
 * Keeps a history of searched places in private shared preferences as a string set of Gson JSON
 * entries. add reads the current history through get, puts the new entry first, drops duplicates,
 * caps the count and rewrites the whole set. get parses every entry, discards nulls and places
 * that are not displayable, and sorts newest first. Because a string set has no order, ordering
 * comes only from the searchedOn timestamps.
 */
package io.quabevan.zoov.places.utils

import android.content.Context
import androidx.core.content.edit
import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import io.quabevan.zoov.network.model.place.Place
import io.quabevan.zoov.network.model.place.isDisplayable
import io.quabevan.zoov.places.search.SearchAddressHistory
import java.util.Date
import java.util.HashSet

object SearchHistoryHelper {
    private fun getSharedPref(context: Context) = context.getSharedPreferences("history.xml", Context.MODE_PRIVATE)

    fun add(context: Context, item: Place) {
        val gson = RetrofitClientFactory.gson

        var allPlaces = get(context).toMutableList()

        allPlaces.add(0, SearchAddressHistory(
            place = item,
            searchedOn = Date()
        ))

        val uniquePlaceAddress = HashSet<String>()

        val uniquePlaces = ArrayList<SearchAddressHistory>()

        for (place in allPlaces) {
            // The key joins googlePlaceId and the full address text, with null parts rendered as
            // "null"; since the new item is at index 0, it wins over an older duplicate and so
            // refreshes that place's date.
            if (uniquePlaceAddress.add("${place.place.googlePlaceId}${place.place.postalAddress?.addressFull}"))
                uniquePlaces.add(place)
        }

        // Keeps the newest entries up to the limit; 12 unique places with a limit of 10 keep the
        // first 10.
        allPlaces = uniquePlaces.subList(0, maxHistoryPlaces.coerceAtMost(uniquePlaces.size))

        // Converting to a set also merges entries whose JSON is identical.
        val set = allPlaces.map {
            gson.toJson(it)
        }.toSet()

        getSharedPref(context).edit {
            putStringSet("search_address", set)
        }
    }

    /**
     * Read once, when the object is first initialized, so later remote config changes do not
     * affect the limit in this process.
     */
    private val maxHistoryPlaces = RemoteConfigHelper.maxHistoryPlaces

    fun get(context: Context): List<SearchAddressHistory> {
        val set = getSharedPref(context).getStringSet("search_address", null) ?: setOf<String>()

        return set.map {
            RetrofitClientFactory.gson.fromJson(it, SearchAddressHistory::class.java)
        }.filterNotNull().filter { it.place.isDisplayable() }.sortedByDescending { it.searchedOn.time }
    }
}
