/*
 * Constructing it configures the AMap location client and starts it at once. Each callback whose
 * errorCode is LOCATION_SUCCESS replaces lastLocation whole, while null or failed callbacks leave
 * the previous fix in place. With isOnceLocation false, the client keeps reporting after the first
 * fix.
 */
package com.pelletro.adbuy.adbuy_amap

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

/**
 * Continuous location through the AMap location SDK; keeps the newest successful fix as
 * {"lat", "lng"}, the keys that the map channel uses. null before the first fix.
 */
class AmapLocation(context: Context) {
    var lastLocation: Map<String, Double>? = null
        private set

    private val client = AMapLocationClient(context)

    init {
        val option = AMapLocationClientOption()
        // The phone's GPS alone, so fixes keep coming without the maker's network location.
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors
        option.isOnceLocation = false
        client.setLocationOption(option)
        client.setLocationListener { location: AMapLocation? ->
            if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                lastLocation = mapOf("lat" to location.latitude, "lng" to location.longitude)
            }
        }
        // Started only after the option and listener are set, so even the first fix reaches the
        // listener.
        client.startLocation()
    }
}
