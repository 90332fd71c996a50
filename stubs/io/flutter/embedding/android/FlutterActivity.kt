// Stand-in for the Flutter engine's FlutterActivity (the Flutter embedding is served by no registry
// here): makes its engine, attaches itself to it, then lets the app configure the engine.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/**
 * Makes a fresh engine on each onCreate, and unlike Flutter's, its default configureFlutterEngine
 * registers no generated plugins.
 */
open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine

    val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        flutterEngine.plugins.attachToActivity(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        flutterEngine.plugins.activityBinding?.saveStateListeners?.forEach { it.onSaveInstanceState(outState) }
    }
}
