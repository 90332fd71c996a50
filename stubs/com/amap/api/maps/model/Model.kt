// Stand-in for the AMap map SDK's model classes (its real build is a native renderer that does not
// run here): each keeps what it is given.
package com.amap.api.maps.model

import android.graphics.Bitmap

/**
 * Keeps whatever each option setter or builder is given and draws nothing, so map code can be
 * built and its markers, bounds, heatmap points and style bytes read back without a renderer. The
 * location interval and the dot's fill and ring colours are dropped rather than kept.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no point included" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
            )
        }
    }

    companion object {
        fun builder() = Builder()
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String) = apply { this.title = title }

    fun snippet(snippet: String) = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}

class CustomMapStyleOptions {
    var enabled = false
        private set
    var data: ByteArray? = null
        private set
    var extraData: ByteArray? = null
        private set

    fun setEnable(enable: Boolean) = apply { enabled = enable }

    fun setStyleData(data: ByteArray) = apply { this.data = data }

    fun setStyleExtraData(extraData: ByteArray) = apply { this.extraData = extraData }
}

class HeatmapTileProvider(val data: List<LatLng>, val radius: Int) {
    class Builder {
        private var data: List<LatLng> = emptyList()
        private var radius = 12

        fun data(data: Collection<LatLng>) = apply { this.data = data.toList() }

        fun radius(radius: Int) = apply { this.radius = radius }

        fun build() = HeatmapTileProvider(data, radius)
    }
}

class TileOverlayOptions {
    var provider: HeatmapTileProvider? = null
        private set

    fun tileProvider(provider: HeatmapTileProvider) = apply { this.provider = provider }
}

class MyLocationStyle {
    var type = 0
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun myLocationType(type: Int) = apply { this.type = type }

    /** The renderer's location interval, dot fill and ring colours: nothing here draws them. */
    fun interval(interval: Long) = this

    fun radiusFillColor(color: Int) = this

    fun strokeColor(color: Int) = this

    fun myLocationIcon(icon: BitmapDescriptor) = apply { this.icon = icon }

    companion object {
        /** Follows the device, turning the dot with it, without re-centring the map. */
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    }
}
