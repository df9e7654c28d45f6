// Stand-in for Flutter's messenger: in-process, with no codec and no Dart VM. Channels register
// their handlers under their names; the Dart side, played by the example and the tests, reaches
// a handler by the same name.
package io.flutter.plugin.common

class BinaryMessenger {
    private val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

    internal fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    internal fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
        if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
    }

    /** The Dart side calls a method; with no handler on the channel the call is not implemented. */
    fun invokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = methodHandlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), result)
    }

    /** The Dart side listens: events that the handler sends reach the listener. */
    fun listen(channel: String, arguments: Any?, listener: EventChannel.EventSink) {
        // A repeat listen skips the onCancel that Flutter's channel calls first.
        streamHandlers[channel]?.onListen(arguments, listener)
    }

    fun cancel(channel: String, arguments: Any?) {
        // Calls onCancel even with no listener; Flutter's channel answers with an error instead.
        streamHandlers[channel]?.onCancel(arguments)
    }
}
