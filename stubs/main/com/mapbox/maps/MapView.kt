// Stand-in for the map renderer (Mapbox Maps SDK, not served here): a plain view that loads no
// tiles and draws nothing on screen; it keeps the style and what is put on it so it can be read back.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mapboxMap = MapboxMap()

    fun getMapboxMap(): MapboxMap = mapboxMap
    // Host lifecycle calls: nothing is rendered, so there is nothing to start or release.
    fun onStart() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
}
