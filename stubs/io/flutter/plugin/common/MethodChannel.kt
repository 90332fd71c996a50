// Stand-in for the Flutter engine's method channels (the Flutter embedding is served by no registry
// here). BinaryMessenger is the link to the Dart side: the console and the tests call the app's
// handlers through call() and hear the app's invokeMethod calls through toDart.
package io.flutter.plugin.common

/**
 * Passes arguments and results on as live objects without any codec, unlike Flutter's, which
 * encodes every message to bytes.
 */
class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    var toDart: ((channel: String, method: String, arguments: Any?) -> Unit)? = null

    /** The Dart side calls a method on a channel; a handler that throws answers an error. */
    fun call(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        val handler = handlers[channel] ?: return reply.apply { notImplemented() }
        try {
            handler.onMethodCall(MethodCall(method, arguments), reply)
        } catch (e: RuntimeException) {
            // Flutter puts the exception's message here and its stack trace in details; this stub
            // uses toString() and no details.
            reply.error("error", e.toString(), null)
        }
        return reply
    }
}

/** What the Dart side gets back: text stays null until the app answers. */
class Reply : MethodChannel.Result {
    var text: String? = null
    var value: Any? = null
    var errorCode: String? = null

    override fun success(result: Any?) {
        value = result
        text = "$result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
        text = "error ($errorCode, $errorMessage)"
    }

    override fun notImplemented() {
        text = "notImplemented"
    }
}

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.toDart?.invoke(name, method, arguments)
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class StandardMessageCodec private constructor() {
    companion object {
        val INSTANCE = StandardMessageCodec()
    }
}
