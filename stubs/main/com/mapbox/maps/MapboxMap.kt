// Stand-in for the map renderer (Mapbox Maps SDK, not served here): the map of a MapView.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper

class MapboxMap {
    /** The style last loaded, null until its load callback has run. */
    var style: Style? = null
        private set

    /** Like the renderer, the style is handed over asynchronously, on the main thread. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        Handler(Looper.getMainLooper()).post {
            // Every URI loads here, whereas the SDK reports an unreachable or invalid style as a
            // load error.
            val loaded = Style(styleUri)
            style = loaded
            onStyleLoaded?.onStyleLoaded(loaded)
        }
    }
}
