// Stand-in for the Flutter engine's PlatformView and PlatformViewFactory (the Flutter embedding is
// served by no registry here).
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View

    fun onFlutterViewAttached(flutterView: View) {}

    fun onFlutterViewDetached() {}

    fun dispose()
}

/**
 * The codec is kept but never decodes the creation arguments here.
 */
abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context, id: Int, args: Any?): PlatformView
}
