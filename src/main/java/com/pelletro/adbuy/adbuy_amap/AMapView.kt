/*
 * Embeds an AMap map in Flutter as a platform view and controls it through a method channel that
 * belongs to one view. The constructor registers the object as a plugin on the engine. The engine
 * callback then opens the channel named after the view id, and the activity callback supplies the
 * resources and assets used for icons and map style. The map object is created only in
 * onFlutterViewAttached. After that, Dart calls in onMethodCall draw heatmaps and markers and move
 * the camera. Map taps and marker taps go back to Dart as "ontap" and "clickMarker".
 * loupanMarkerList and selectLoupan hold which loupan marker is drawn as selected.
 */
package com.pelletro.adbuy.adbuy_amap

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.HeatmapTileProvider
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.TileOverlayOptions
import com.pelletro.adbuy.R

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class AMapView(context: Context, private val flutterEngine: FlutterEngine, private val id: Int) :
    FlutterPlugin, PlatformView, MethodChannel.MethodCallHandler, ActivityAware,
    ActivityPluginBinding.OnSaveInstanceStateListener, AMap.OnMapClickListener {

    /**
     * Set in onAttachedToActivity. Every icon decode and style load reads it, so none of them can
     * run before the activity is attached.
     */
    private lateinit var activity: Activity
    private var activityBinding: ActivityPluginBinding? = null
    private lateinit var methodChannel: MethodChannel

    private val mapView: MapView
    var aMap: AMap? = null

    /**
     * Markers added by addLoupanList, in insertion order. setSelectLoupan searches only this list,
     * and only a reset call to addLoupanList empties it.
     */
    private val loupanMarkerList = mutableListOf<Marker>()
    /**
     * The marker currently shown with the poi_loupan_s icon, or null when none is selected.
     */
    private var selectLoupan: Marker? = null

    init {
        Log.e("插件 Init", "插件 Init")

        mapView = MapView(context)
        // Adding the plugin makes the engine call onAttachedToEngine, and onAttachedToActivity if
        // an activity is attached. That is how methodChannel and activity get their values.
        flutterEngine.plugins.add(this)

    }

    //监听Marker点击
    private val markerClickListener = AMap.OnMarkerClickListener { marker ->
        val obj = marker.getObject()
        // The "type" tag comes from the marker's object map, set either by addMarker or by
        // addLoupanList. Returning true consumes the click, so AMap's default marker handling does
        // not run.
        if (obj is HashMap<*, *> && obj["type"] == "poi") {
            val position = marker.position
            val map = hashMapOf(Pair("type", "poi"), Pair("lng", position.longitude), Pair("lat", position.latitude))
            methodChannel.invokeMethod("clickMarker", map)
            return@OnMarkerClickListener true
        } else if (obj is HashMap<*, *> && obj["type"] == "loupan") {
            //首先还原之前选中
            if (selectLoupan != null) {
                // The previous selection gets its normal icon back. selectLoupan is not nulled
                // here because it is overwritten below. Clicking the selected marker again resets
                // its icon and then selects it again.
                val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.poi_loupan)
                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                selectLoupan!!.setIcon(bitmapDescriptor)
            }

            //设置选中效果
            val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.poi_loupan_s)
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
            marker.setIcon(bitmapDescriptor)
            marker.showInfoWindow()
            selectLoupan = marker

            // weizhi is the key stored by addLoupanList. For a "loupan" marker made by addMarker
            // it is absent, so Dart receives null.
            val weizhi = obj["weizhi"]

            val map = hashMapOf(Pair("type", "loupan"), Pair("weizhi", weizhi))
            methodChannel.invokeMethod("clickMarker", map)
            return@OnMarkerClickListener true
        }
        // Markers with no map tag, or with another type, fall through to AMap's default click
        // behaviour.
        return@OnMarkerClickListener false
    }

    override fun getView(): View {
        Log.e("返回视图", "插件返回视图")
        return mapView
    }

    private fun setHeatData(list: List<*>, center: Map<String, Any>) {

        val latLngList = mutableListOf<LatLng>()

        for (item in list) {
            // Each item must be a map whose lat and lng are Doubles. Any other value type fails
            // the cast and throws.
            val map = item as Map<*, *>

            val lat = map["lat"]
            val lng = map["lng"]
            val latLng = LatLng(lat as Double, lng as Double)

            latLngList.add(latLng)
        }
        val builder = HeatmapTileProvider.Builder()
        builder.data(latLngList)
        builder.radius(30)
        val heatmapTileProvider = builder.build()
        val tileOverlayOptions = TileOverlayOptions()
        tileOverlayOptions.tileProvider(heatmapTileProvider)
        // If the map is not created yet, no overlay is drawn, but fixMapView is still called.
        aMap?.addTileOverlay(tileOverlayOptions)

        val lat = center["lat"]
        val lng = center["lng"]

        // The camera frames every heat point symmetrically around the given center, not around the
        // points' own midpoint.
        fixMapView(LatLng(lat as Double, lng as Double), latLngList)
    }

    private fun addLoupanList(list: List<*>, reset: Boolean = true) {
        // The order matters. The selected icon is restored and selectLoupan nulled first, then the
        // marker list and all map overlays are dropped. With reset false, earlier markers and the
        // current selection stay.
        if (reset) {
            clearSelectLoupanIcon()
            loupanMarkerList.clear()
            aMap?.clear()
        }

        //处理添加
        var selectLatLng: LatLng? = null
        val showLatLngList = mutableListOf<LatLng>()
        for (item in list) {
            val map = item as Map<*, *>


            val lat = map["lat"]
            val lng = map["lng"]
            val latLng = LatLng(lat as Double, lng as Double)

            showLatLngList.add(latLng)

            // Only a select value equal to 1 picks the selected icon. A missing key or any other
            // value gives the normal icon.
            val iconId = if (map["select"] == 1) R.mipmap.poi_loupan_s else R.mipmap.poi_loupan

            val bitmap = BitmapFactory.decodeResource(activity.resources, iconId)
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
            val markerOptions = MarkerOptions()
                .position(latLng)
                .title(map["name"] as String)
                .snippet(map["dizhi"] as String)
                .icon(bitmapDescriptor)

            val marker = aMap!!.addMarker(markerOptions)
            // This tag is what markerClickListener and setSelectLoupan match on.
            marker.`object` = hashMapOf(Pair("type", "loupan"), Pair("weizhi", map["weizhi"]))

            loupanMarkerList.add(marker)

            // If several items have select 1, the last one wins. For A then B, B's
            // clearSelectLoupanIcon gives A its normal icon back, and selectLoupan and
            // selectLatLng end on B.
            if (map["select"] == 1) {
                //添加选中状态
                clearSelectLoupanIcon()
                selectLoupan = marker
                selectLatLng = latLng
            }
        }

        //有选择的楼盘，自动中心
        if (selectLatLng != null) {
            // The camera moves only when this batch holds a selected item, and it frames only this
            // batch's points.
            fixMapView(selectLatLng, showLatLngList)
        }
    }

    //地图图层 自适应
    private fun fixMapView(centerPoint: LatLng, pointList: List<LatLng>) {
        // The bounds contain every point and its mirror through centerPoint, so centerPoint sits
        // at the middle of the framed area.
        val bounds = getLatLngBounds(centerPoint, pointList)
        // 移动地图，所有marker自适应显示
        val boundsUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 20)

        // 移动到中心
        val centerUpdate = CameraUpdateFactory.newLatLng(centerPoint)

        // The first update fits the bounds with 20 pixels of padding. The second then centers on
        // centerPoint.
        aMap?.animateCamera(boundsUpdate)
        aMap?.animateCamera(centerUpdate)
    }

    // 获取LatLngBounds
    private fun getLatLngBounds(centerPoint: LatLng, pointList: List<LatLng>): LatLngBounds {
        val builder = LatLngBounds.builder()
        for (item in pointList) {
            // 以中心点为对称的镜像点
            val mirrorPoint = LatLng(
                centerPoint.latitude * 2 - item.latitude,
                centerPoint.longitude * 2 - item.longitude
            )
            // Example: with center (30, 120) and point (30.2, 120.1), the mirror is (29.8, 119.9).
            // Both are included, so the center is their midpoint.
            builder.include(item)
            builder.include(mirrorPoint)
        }
        return builder.build()
    }

    override fun onMapClick(point: LatLng?) {
        Log.d("点击地图", "$point")

        //取消选中状态
        selectLoupan?.let {
            // Only the info window is hidden. The selected icon and selectLoupan are kept.
            selectLoupan?.hideInfoWindow()
        }

        // A null point sends null lat and lng to Dart.
        val map = hashMapOf(Pair("lng", point?.longitude), Pair("lat", point?.latitude))

        methodChannel.invokeMethod("ontap", map)
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        if (methodCall.method == "setCenter") {
            if (aMap == null) {
                // Only setCenter checks for a missing map. It replies with error code "-1" instead
                // of moving the camera.
                result.error("-1", "地图未初始化", "地图未初始化")
                return
            }

            val lng = methodCall.argument<Double>("lng")
            val lat = methodCall.argument<Double>("lat")

            // Both lat and lng must be present, or the non-null assertion throws.
            val cu = CameraUpdateFactory.newLatLng(LatLng(lat!!, lng!!))
            aMap!!.animateCamera(cu)

            result.success(true)
        } else if (methodCall.method == "setHeatData") {
            // The "list" items use the same lat/lng map shape that setHeatData expects. "center"
            // needs lat and lng as Doubles.
            val list = methodCall.argument<List<*>>("list")!!
            val center = methodCall.argument<Map<String, Any>>("center")!!

            setHeatData(list, center)

            result.success(true)
        } else if (methodCall.method == "addMarker") {
            // All seven arguments are required. Each missing one fails its non-null assertion
            // before anything is drawn.
            val lng = methodCall.argument<Double>("lng")!!
            val lat = methodCall.argument<Double>("lat")!!
            val type = methodCall.argument<String>("type")!!
            val showInfo = methodCall.argument<Boolean>("showInfo")!!
            val title = methodCall.argument<String>("title")!!
            val cont = methodCall.argument<String>("cont")!!
            val icon = methodCall.argument<Int>("icon")!!

            val bitmap = BitmapFactory.decodeResource(activity.resources, getIconImageId(icon))
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
            val position = LatLng(lat, lng)
            //添加marker
            val marker = aMap!!.addMarker(
                MarkerOptions()
                    .position(position)
                    .title(title)
                    .snippet(cont)
                    .icon(bitmapDescriptor)
            )
            // These markers are not added to loupanMarkerList. setSelectLoupan never finds them,
            // even when type is "loupan".
            marker.setObject(hashMapOf(Pair("type", type)))

            //是否默认就显示信息
            if (showInfo) {
                marker.showInfoWindow()
            }

            //移动到中心
            val cu = CameraUpdateFactory.newLatLng(position)
            val zoom = CameraUpdateFactory.zoomTo(15f)
            // The jump is not animated. The zoom is then set to level 15, whatever the previous
            // zoom was.
            aMap!!.moveCamera(cu)
            aMap!!.moveCamera(zoom)
            result.success(true)
        } else if (methodCall.method == "addLoupanList") {
            // The whole argument is the list. Each item needs Double lat and lng, String name and
            // dizhi, and may carry weizhi and select.
            val list = methodCall.arguments<List<*>>()!!

            addLoupanList(list, true)
            result.success(true)
        } else if (methodCall.method == "appendLoupanList") {
            val list = methodCall.arguments<List<*>>()!!

            addLoupanList(list, false)
            result.success(true)
        } else if (methodCall.method == "setSelectLoupan") {
            // The argument is the weizhi value itself. The first matching marker becomes selected.
            val weizhi = methodCall.arguments as String
            for (item in loupanMarkerList) {
                val obj = item.`object`
                if (obj is HashMap<*, *> && obj["type"] == "loupan" && obj["weizhi"] == weizhi) {
                    //先清除其他选中状态,并设置当前
                    clearSelectLoupanIcon()
                    val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.poi_loupan_s)
                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                    item.setIcon(bitmapDescriptor)
                    item.showInfoWindow()
                    selectLoupan = item

                    //中心对准楼盘
                    val cu = CameraUpdateFactory.newLatLng(item.position)
                    aMap!!.animateCamera(cu)
                    break
                }
            }
            // The reply is true even when no marker matched and nothing changed.
            result.success(true)
        } else {
            result.notImplemented()
        }
    }

    /**
     * Restores the normal icon on the current selection and forgets it. It does nothing when
     * nothing is selected.
     */
    private fun clearSelectLoupanIcon() {
        if (selectLoupan != null) {
            val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.poi_loupan)
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
            selectLoupan!!.setIcon(bitmapDescriptor)
            selectLoupan = null
        }
    }

    override fun onFlutterViewAttached(flutterView: View) {
        Log.e("插件：附加 FlutterView 视图", "onFlutterViewAttached")

        //初始化地图
        mapView.onCreate(null)

        aMap = mapView.map //获取地图对象

        //缩放按钮  指南针
        aMap!!.uiSettings.isZoomControlsEnabled = false
        aMap!!.uiSettings.isCompassEnabled = true

        //设置地图样式文件
        val styleStream = activity.assets.open("amap/style.data")
        val extraStream = activity.assets.open("amap/style_extra.data")
        val data = styleStream.use { it.readBytes() }
        val extra = extraStream.use { it.readBytes() }
        aMap!!.setCustomMapStyle(
            CustomMapStyleOptions().setEnable(true)
                .setStyleData(data).setStyleExtraData(extra)
        )

        //监听地图点击事件
        aMap?.setOnMapClickListener(this)
        //监听Marker点击事件
        aMap?.setOnMarkerClickListener(markerClickListener)

        // 设置定位蓝点
        val myLocationStyle = MyLocationStyle()
        // The location dot rotates with the device heading, and the camera is not moved to each
        // new fix. A fix is requested every 5000 ms.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        myLocationStyle.interval(5000) //设置连续定位模式下的定位间隔，单位为毫秒。

        val bitmap = BitmapFactory.decodeResource(activity.resources,R.mipmap.yuandian)
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        //设置定位蓝点的icon图标方法，需要用到BitmapDescriptor类对象作为参数。
        myLocationStyle.myLocationIcon(bitmapDescriptor)
        //设置定位圆形区域的填充颜色。
        myLocationStyle.radiusFillColor(Color.parseColor("#110000FF"))
        //设置定位的精度圈的边框颜色。
        myLocationStyle.strokeColor(Color.parseColor("#110000FF"))
        aMap!!.myLocationStyle = myLocationStyle//设置定位蓝点的Style
        aMap!!.isMyLocationEnabled = true //启动显示定位蓝点

    }

    override fun onFlutterViewDetached() {
        Log.e("插件：离开 FlutterView 视图", "onFlutterViewDetached")
    }

    override fun dispose() {
        Log.e("插件：销毁视图", "dispose")
        //地图销毁
        mapView.onDestroy()

        // Removing the plugin by its class triggers onDetachedFromEngine, which unhooks this
        // handler from the channel.
        flutterEngine.plugins.remove(javaClass)
    }

    override fun onDetachedFromActivity() {
        Log.e("插件：移除视图", "onDetachedFromActivity")
        // Only the save-state listener is removed. The activity reference stays set.
        activityBinding?.removeOnSaveStateListener(this)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.e("插件：重新加载视图", "onReattachedToActivityForConfigChanges")
        // Reattaching repeats the normal attach steps with the new binding.
        onAttachedToActivity(binding)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e("插件：附加到视图", "onAttachedToActivity")
        activity = binding.activity
        activityBinding = binding
        // 把this传入回调Activity生命周期
        binding.addOnSaveStateListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.e("插件：重新绑定到视图", "onDetachedFromActivityForConfigChanges")
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("插件：附加到引擎", "onAttachedToEngine")

        //按viewId注册通道
        methodChannel = MethodChannel(
            binding.binaryMessenger,
            "adbuy_map$id" //通道名需要和flutter代码中的PlatformView里面的MethodChannel名字一致
        )
        methodChannel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("插件：从引擎移除", "onDetachedFromEngine")
        methodChannel.setMethodCallHandler(null)
    }

    override fun onRestoreInstanceState(bundle: Bundle?) {
        Log.e("插件：地图初始化", "onRestoreInstanceState")
        // The saved bundle is forwarded so the map can restore its state.
        mapView.onCreate(bundle)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        Log.e("插件：地图保存状态", "onSaveInstanceState")
        mapView.onSaveInstanceState(bundle)
    }

    /**
     * Maps the icon number from addMarker to a drawable. For example, 3 gives poi_blue, and 0 or 7
     * fall back to poi_red.
     */
    private fun getIconImageId(icon: Int): Int {
        return when (icon) {
            1 -> R.mipmap.poi_loupan_s
            2 -> R.mipmap.poi_loupan
            3 -> R.mipmap.poi_blue
            else -> R.mipmap.poi_red
        }
    }
}
