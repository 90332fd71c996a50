/*
 * Wires the Flutter engine to native code: after the generated plugins are registered, four
 * handlers are each bound to their own named MethodChannel on the engine's binary messenger. A
 * platform view factory is also registered under the view type "adbuy_map". The push and Alipay
 * handlers receive the activity. The Weixin and Alipay handlers receive their channel before they
 * become its call handler, so they can call back into Dart later.
 */
package com.pelletro.adbuy

import com.pelletro.adbuy.adbuy_alipay.AdbuyAlipayPlugin
import com.pelletro.adbuy.adbuy_amap.AMapFactory
import com.pelletro.adbuy.adbuy_amap.AdbuyAmapPlugin
import com.pelletro.adbuy.adbuy_push.AdbuyPushPlugin
import com.pelletro.adbuy.adbuy_weixin.AdbuyWeixinPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine)

    // 阿里云推送
    val pushPlugin = AdbuyPushPlugin(applicationContext)
    pushPlugin.setActivity(activity)
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "adbuy_push").setMethodCallHandler(pushPlugin)

    // 高德地图
    val locationPlugin = AdbuyAmapPlugin(applicationContext)
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "adbuy_amap").setMethodCallHandler(locationPlugin)

    // 微信支付
    val weixinPlugin = AdbuyWeixinPlugin(applicationContext)
    val weixinChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "adbuy_weixin")
    weixinPlugin.setMethodChannel(weixinChannel)
    weixinChannel.setMethodCallHandler(weixinPlugin)

    // 支付宝支付
    val alipayPlugin = AdbuyAlipayPlugin(applicationContext)
    val alipayChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "adbuy_alipay")
    // The channel is stored before the handler is attached, because the Alipay handler later sends
    // the payment outcome back through it.
    alipayPlugin.setMethodChannel(alipayChannel)
    alipayPlugin.setActivity(activity)
    alipayChannel.setMethodCallHandler(alipayPlugin)

    // 高德地图地图
    flutterEngine
            .platformViewsController
            .registry
            .registerViewFactory("adbuy_map", AMapFactory(flutterEngine))
  }
}
