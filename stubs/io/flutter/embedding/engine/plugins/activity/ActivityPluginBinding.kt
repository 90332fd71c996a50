// Stand-in for the Flutter engine's ActivityAware and ActivityPluginBinding (the Flutter embedding
// is served by no registry here): a plugin's link to the activity that hosts the engine.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.os.Bundle

/**
 * Unlike Flutter's interface, offers only the activity and save-state listeners, with no
 * permission, result or lifecycle hooks.
 */
class ActivityPluginBinding(val activity: Activity) {
    val saveStateListeners = LinkedHashSet<OnSaveInstanceStateListener>()

    fun addOnSaveStateListener(listener: OnSaveInstanceStateListener) {
        saveStateListeners.add(listener)
    }

    fun removeOnSaveStateListener(listener: OnSaveInstanceStateListener) {
        saveStateListeners.remove(listener)
    }

    interface OnSaveInstanceStateListener {
        fun onSaveInstanceState(bundle: Bundle)

        fun onRestoreInstanceState(bundle: Bundle?)
    }
}

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
