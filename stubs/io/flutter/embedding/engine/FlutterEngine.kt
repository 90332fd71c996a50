// Stand-in for the Flutter engine (the Flutter embedding is served by no registry here): the
// messenger to the Dart side, the plugin registry and the platform views. The console and the tests
// play the Dart side through these.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Wires one messenger, a plugin registry and a platform view controller together, but unlike the
 * Flutter engine it loads and runs no Dart code.
 */
class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(context, dartExecutor.binaryMessenger)
    val platformViewsController = PlatformViewsController(context)
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}

class PluginRegistry(context: Context, messenger: BinaryMessenger) {
    private val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, messenger)
    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()
    var activityBinding: ActivityPluginBinding? = null

    fun add(plugin: FlutterPlugin) {
        if (plugins.containsKey(plugin.javaClass)) return
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun remove(pluginClass: Class<out FlutterPlugin>) {
        val plugin = plugins.remove(pluginClass) ?: return
        if (activityBinding != null) (plugin as? ActivityAware)?.onDetachedFromActivity()
        plugin.onDetachedFromEngine(binding)
    }

    fun attachToActivity(activity: Activity) {
        val binding = ActivityPluginBinding(activity)
        activityBinding = binding
        plugins.values.forEach { (it as? ActivityAware)?.onAttachedToActivity(binding) }
    }

    /** The activity is recreated for a configuration change, such as a rotation. */
    fun reattachToActivity(activity: Activity) {
        plugins.values.forEach { (it as? ActivityAware)?.onDetachedFromActivityForConfigChanges() }
        val binding = ActivityPluginBinding(activity)
        activityBinding = binding
        plugins.values.forEach { (it as? ActivityAware)?.onReattachedToActivityForConfigChanges(binding) }
    }
}

class PlatformViewsController(private val context: Context) {
    val registry = PlatformViewRegistry()
    val views = HashMap<Int, PlatformView>()

    /** The Dart side opens a platform view of a registered type. */
    fun open(viewType: String, id: Int, args: Any?): PlatformView {
        val view = registry.factories.getValue(viewType).create(context, id, args)
        views[id] = view
        view.onFlutterViewAttached(view.getView())
        return view
    }

    /** The Dart side closes the platform view. */
    fun close(id: Int) {
        views.remove(id)?.dispose()
    }
}

class PlatformViewRegistry {
    val factories = HashMap<String, PlatformViewFactory>()

    /**
     * A second factory for the same type replaces the first here and returns false, while Flutter
     * keeps the first one.
     */
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean =
        factories.put(viewType, factory) == null
}
