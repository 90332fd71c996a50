/*
 * Creates a native map view for each "adbuy_map" platform view that Flutter requests, passing the
 * context, the shared engine and the view id; the creation arguments are ignored.
 */
package com.pelletro.adbuy.adbuy_amap

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AMapFactory(private val flutterEngine: FlutterEngine) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        return AMapView(context, flutterEngine, id)
    }
}
