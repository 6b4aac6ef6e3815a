// Stand-in for the map renderer (Mapbox Maps SDK, not served here): a loaded style keeping its
// GeoJSON sources and the layers drawn from them.
package com.mapbox.maps

import com.mapbox.geojson.Geometry

class Style(val styleURI: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    /** GeoJSON sources by id. */
    val sources = linkedMapOf<String, Geometry>()
    /** Line layers by id, each naming the source it draws. */
    val lineLayers = linkedMapOf<String, String>()

    fun setGeoJsonSource(sourceId: String, geometry: Geometry) { sources[sourceId] = geometry }
    /**
     * A repeated layer id silently overwrites the entry here, whereas the SDK refuses a layer id
     * already in use.
     */
    fun addLineLayer(layerId: String, sourceId: String) { lineLayers[layerId] = sourceId }
}
