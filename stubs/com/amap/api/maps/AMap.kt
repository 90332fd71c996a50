// Stand-in for the AMap map SDK's map and view (its real build is a native renderer that does not
// run here). It keeps what it is given so that the console and the tests can read what the map shows.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.view.View
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.TileOverlayOptions
import kotlin.math.abs

class MapView(context: Context) : View(context) {
    val map = AMap()
    var destroyed = false
        private set

    fun onCreate(bundle: Bundle?) {
        // Only restores the camera saved below; the SDK's onCreate also creates the map itself.
        val camera = bundle?.getDoubleArray(CAMERA) ?: return
        map.cameraTarget = LatLng(camera[0], camera[1])
        map.zoom = camera[2].toFloat()
    }

    fun onSaveInstanceState(bundle: Bundle) {
        val target = map.cameraTarget ?: return
        bundle.putDoubleArray(CAMERA, doubleArrayOf(target.latitude, target.longitude, map.zoom.toDouble()))
    }

    fun onDestroy() {
        map.clear()
        destroyed = true
    }

    companion object {
        const val CAMERA = "amap_camera"
    }
}

class AMap {
    val uiSettings = UiSettings()
    val markers = ArrayList<Marker>()
    val tileOverlays = ArrayList<TileOverlayOptions>()
    var customMapStyle: CustomMapStyleOptions? = null
        private set
    var myLocationStyle: MyLocationStyle? = null
    var isMyLocationEnabled = false
    var cameraTarget: LatLng? = null
    var zoom = 10f
    private var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    fun setCustomMapStyle(options: CustomMapStyleOptions) {
        customMapStyle = options
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.title, options.snippet, options.icon).also { markers.add(it) }

    fun addTileOverlay(options: TileOverlayOptions) {
        tileOverlays.add(options)
    }

    fun clear() {
        markers.clear()
        tileOverlays.clear()
    }

    /**
     * Moves at once; the SDK animates the camera over time.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun moveCamera(update: CameraUpdate) {
        update.target?.let { cameraTarget = it }
        update.zoom?.let { zoom = it }
    }

    /** The user taps the map at a point: the top marker standing there gets the tap first. */
    fun tap(point: LatLng) {
        // Matches within 1e-4 degrees at any zoom; the SDK hit-tests the marker's drawn icon on
        // screen.
        val marker = markers.lastOrNull {
            abs(it.position.latitude - point.latitude) < 1e-4 && abs(it.position.longitude - point.longitude) < 1e-4
        }
        if (marker != null && markerClickListener?.onMarkerClick(marker) == true) return
        mapClickListener?.onMapClick(point)
    }

    interface OnMapClickListener {
        fun onMapClick(point: LatLng?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
    var isCompassEnabled = false
}

class CameraUpdate(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)

    /** Targets the bounds' centre; the zoom that fits them with the padding needs the renderer. */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds.center, null)
}
