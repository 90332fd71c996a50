/*
 * Answers the "adbuy_amap" channel: one AmapLocation is made at construction, and each
 * "getLocation" call replies with its current lastLocation value. Any other method is reported as
 * not implemented.
 */
package com.pelletro.adbuy.adbuy_amap

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdbuyAmapPlugin(context: Context) : MethodChannel.MethodCallHandler {
    private val location = AmapLocation(context)

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getLocation") {
            result.success(location.lastLocation)
        } else {
            result.notImplemented()
        }
    }
}
