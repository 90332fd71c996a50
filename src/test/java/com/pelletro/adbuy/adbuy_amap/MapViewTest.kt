/*
 * Drives each map view through its channel adbuy_map<id> with Host. It then checks the AMap model
 * that the view configured (style bytes, controls, location dot, camera, markers, heat overlays)
 * and the clickMarker and ontap calls sent to Dart. Icons are compared by mipmap name through
 * Host.icon, and camera state through the Bundle that Host.save fills. One test builds an AMapView
 * by hand to reach it before it is attached.
 */
package com.pelletro.adbuy.adbuy_amap

import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.pelletro.adbuy.Host
import com.pelletro.adbuy.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    private val host = Host()

    /**
     * Every entry sits at lng 116 and reuses weizhi as name, so titles tell entries apart; select
     * 1 asks for the selected icon poi_loupan_s.
     */
    private fun loupan(lat: Double, weizhi: String, select: Int) =
        mapOf("lat" to lat, "lng" to 116.0, "name" to weizhi, "dizhi" to "road", "weizhi" to weizhi, "select" to select)

    @Test
    fun aViewAttachesAStyledMapAndSavesItsState() {
        host.view(3)
        val map = host.map(3)
        assertArrayEquals(host.app.assets.open("amap/style.data").readBytes(), map.customMapStyle!!.data)
        assertArrayEquals(host.app.assets.open("amap/style_extra.data").readBytes(), map.customMapStyle!!.extraData)
        assertTrue(map.customMapStyle!!.enabled && map.uiSettings.isCompassEnabled && map.isMyLocationEnabled)
        assertFalse(map.uiSettings.isZoomControlsEnabled)
        assertEquals("yuandian", host.icon(map.myLocationStyle!!.icon))
        host.call("adbuy_map3", "setCenter", mapOf("lat" to 30.0, "lng" to 120.0))
        // setCenter moves only the target, so the saved zoom is still the map's default 10.
        assertArrayEquals(doubleArrayOf(30.0, 120.0, 10.0), host.save().getDoubleArray(MapView.CAMERA), 0.0)
        // After the engine's plugins move to a second MainActivity, the state saved from the first
        // must still hold the same camera.
        host.engine.plugins.reattachToActivity(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertArrayEquals(doubleArrayOf(30.0, 120.0, 10.0), host.save().getDoubleArray(MapView.CAMERA), 0.0)
    }

    @Test
    fun setCenterMovesTheCameraOnceTheMapExists() {
        // Its channel already answers, but the map exists only after onFlutterViewAttached, so the
        // first setCenter gives error "-1".
        val view = AMapView(host.controller.get(), host.engine, 5)
        assertEquals("-1", host.call("adbuy_map5", "setCenter", mapOf("lat" to 30.0, "lng" to 120.0)).errorCode)
        view.onFlutterViewAttached(view.getView())
        assertEquals(true, host.call("adbuy_map5", "setCenter", mapOf("lat" to 30.0, "lng" to 120.0)).value)
        assertEquals(LatLng(30.0, 120.0), view.aMap!!.cameraTarget)
    }

    @Test
    fun setHeatDataAddsAnOverlayCentredOnCenter() {
        host.view(0)
        val points = listOf(mapOf("lat" to 30.5, "lng" to 120.5), mapOf("lat" to 29.0, "lng" to 121.0))
        // The overlay keeps the points in list order, and the camera goes to center, not to any
        // point.
        assertEquals(true, host.call("adbuy_map0", "setHeatData", mapOf("list" to points, "center" to mapOf("lat" to 30.0, "lng" to 120.0))).value)
        assertEquals(listOf(LatLng(30.5, 120.5), LatLng(29.0, 121.0)), host.map(0).tileOverlays.single().provider!!.data)
        assertEquals(LatLng(30.0, 120.0), host.map(0).cameraTarget)
    }

    @Test
    fun addMarkerPicksTheIconAndAPoiTapIsSent() {
        host.view(0)
        val icons = mapOf(1 to "poi_loupan_s", 2 to "poi_loupan", 3 to "poi_blue", 0 to "poi_red")
        // mapOf keeps the order 1, 2, 3, 0, so the last marker added is code 0 at 30, 120, where
        // the camera and zoom 15 are checked below; only code 3 asks for its info window.
        for ((code, icon) in icons) {
            val marker = mapOf("lat" to 30.0 + code, "lng" to 120.0, "type" to "poi", "showInfo" to (code == 3), "title" to "t", "cont" to "c", "icon" to code)
            assertEquals(true, host.call("adbuy_map0", "addMarker", marker).value)
            assertEquals(icon, host.icon(host.map(0).markers.last().icon))
            assertEquals(code == 3, host.map(0).markers.last().isInfoWindowShown)
        }
        assertEquals(LatLng(30.0, 120.0), host.map(0).cameraTarget)
        assertEquals(15f, host.map(0).zoom)
        // 33, 120 is the code-3 marker; the tap is sent as its type and position, and nothing
        // reaches ontap.
        host.tap(0, 33.0, 120.0)
        assertEquals(listOf("-> adbuy_map0 clickMarker {type=poi, lng=120.0, lat=33.0}"), host.sent)
    }

    @Test
    fun loupanListsResetOrAppendAndATapSelects() {
        host.view(0)
        host.call("adbuy_map0", "addLoupanList", listOf(loupan(30.0, "a", 1)))
        // add replaces the earlier list, so a is gone, and append keeps b and c; the camera stays
        // on the selected c at 32, since appending d does not move it.
        assertEquals(true, host.call("adbuy_map0", "addLoupanList", listOf(loupan(31.0, "b", 0), loupan(32.0, "c", 1))).value)
        assertEquals(true, host.call("adbuy_map0", "appendLoupanList", listOf(loupan(33.0, "d", 0))).value)
        val map = host.map(0)
        assertEquals(listOf("b", "c", "d"), map.markers.map { it.title })
        assertEquals(listOf("poi_loupan", "poi_loupan_s", "poi_loupan"), map.markers.map { host.icon(it.icon) })
        assertEquals(LatLng(32.0, 116.0), map.cameraTarget)
        // Tapping b moves the selected icon from c to b, opens b's window and sends only b's type
        // and weizhi.
        host.tap(0, 31.0, 116.0)
        assertEquals(listOf("poi_loupan_s", "poi_loupan", "poi_loupan"), map.markers.map { host.icon(it.icon) })
        assertTrue(map.markers[0].isInfoWindowShown)
        assertEquals(listOf("-> adbuy_map0 clickMarker {type=loupan, weizhi=b}"), host.sent)
    }

    @Test
    fun setSelectLoupanSelectsTheMatchAndCentresOnIt() {
        host.view(0)
        host.call("adbuy_map0", "addLoupanList", listOf(loupan(30.0, "a", 1), loupan(31.0, "b", 0)))
        // Selection goes by weizhi, and the camera moves to the match.
        assertEquals(true, host.call("adbuy_map0", "setSelectLoupan", "b").value)
        val map = host.map(0)
        assertEquals(listOf("poi_loupan", "poi_loupan_s"), map.markers.map { host.icon(it.icon) })
        assertTrue(map.markers[1].isInfoWindowShown)
        assertEquals(LatLng(31.0, 116.0), map.cameraTarget)
    }

    @Test
    fun aTapAwayFromTheMarkersIsSentAsOntap() {
        host.view(0)
        host.call("adbuy_map0", "addLoupanList", listOf(loupan(30.0, "a", 0)))
        // This first tap opens a's info window, which the tap away must close while it reports
        // ontap.
        host.tap(0, 30.0, 116.0)
        host.sent.clear()
        host.tap(0, 20.0, 110.0)
        assertFalse(host.map(0).markers[0].isInfoWindowShown)
        assertEquals(listOf("-> adbuy_map0 ontap {lng=110.0, lat=20.0}"), host.sent)
    }

    @Test
    fun disposeDestroysTheMapSoThatANewViewAttaches() {
        val first = host.view(0)
        // Closing destroys the MapView; a view with a new id must then get its own map and a
        // channel that answers.
        host.engine.platformViewsController.close(0)
        assertTrue((first.getView() as MapView).destroyed)
        host.view(1)
        assertNotNull(host.map(1))
        assertEquals(true, host.call("adbuy_map1", "setCenter", mapOf("lat" to 30.0, "lng" to 120.0)).value)
    }
}
