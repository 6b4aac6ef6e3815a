/*
 * Turns a trip's route into a GeoJSON line on the given style and keeps one line layer pointing at
 * it.
 */
package io.quabevan.zoov.map

import android.content.Context
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import io.quabevan.zoov.network.model.trip.TripEnded

/** Draws a single trip on a map whose style is loaded: its route as a line. */
class MapManagerLight(context: Context, mapView: MapView, private val style: Style) {

    /** Replaces the drawn route with the trip's points; the line layer is added once. */
    fun updateRoute(trip: TripEnded) {
        // Each pair is read as [longitude, latitude], so [1.5, 2.0] becomes a point at longitude
        // 1.5. A null route gives an empty line, and a pair with fewer than two numbers throws.
        val points = trip.route.orEmpty().map { Point.fromLngLat(it[0], it[1]) }
        style.setGeoJsonSource(ROUTE_SOURCE, LineString.fromLngLats(points))
        if (ROUTE_LAYER !in style.lineLayers) style.addLineLayer(ROUTE_LAYER, ROUTE_SOURCE)
    }

    companion object {
        const val ROUTE_SOURCE = "route-source"
        const val ROUTE_LAYER = "route-layer"
    }
}
